/*
 * Serializable record for one selectable preceding class, with optional class, stage and subject
 * details.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any field is missing.
 */
@Serializable
data class PrecedingClassOption(
    val id: Int = 0,
    val name: String = "",
    val className: String? = null,
    val stageId: Int? = null,
    val stageName: String? = null,
    val stageStartDate: String? = null,
    val subjectId: Int? = null,
    val subjectName: String? = null
)
