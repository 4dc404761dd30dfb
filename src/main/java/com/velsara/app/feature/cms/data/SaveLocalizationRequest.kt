/*
 * Serializable payload for one localization entry: nullable id, key, category, and Tk and Ru
 * values.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveLocalizationRequest(
    val id: Int?,
    val key: String,
    val category: String,
    val valueTk: String,
    val valueRu: String
)
