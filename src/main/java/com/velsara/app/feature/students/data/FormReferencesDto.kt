/*
 * Groups three OptionItem lists into one serializable object.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every list defaults to empty, so JSON missing a key still decodes.
 */
@Serializable
data class FormReferencesDto(
    val documentSeries: List<OptionItem> = emptyList(),
    val relatives: List<OptionItem> = emptyList(),
    val welayats: List<OptionItem> = emptyList(),
)
