/*
 * Holds one subject's name, category ids, hours, pass mark and follow-on subject ids as a
 * serializable record.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

/**
 * When decoding, an absent passMark, hasBook or nextSubjectIds becomes 60, false or an empty list.
 */
@Serializable
data class SubjectSave(
    val name: String,
    val description: String?,
    val parentCategoryId: Int,
    val subCategoryId: Int,
    val hrs: Int,
    val disabled: Boolean,
    val passMark: Int = 60,
    val hasBook: Boolean = false,
    val nextSubjectIds: List<Int> = emptyList()
)
