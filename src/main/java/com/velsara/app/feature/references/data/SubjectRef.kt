/*
 * Serializable subject record with its category placement, hours, pass mark and the ids of the
 * subjects that follow it.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with absent fields; for example, a
 * missing passMark becomes 60.
 */
@Serializable
data class SubjectRef(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val parentCategoryId: Int = 0,
    val parentCategoryName: String? = null,
    val subCategoryId: Int = 0,
    val subCategoryName: String? = null,
    val hrs: Int = 0,
    val disabled: Boolean = false,
    val passMark: Int = 60,
    val hasBook: Boolean = false,
    val nextSubjectIds: List<Int> = emptyList()
)
