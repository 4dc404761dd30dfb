/*
 * Holds localization items, several counts and category names, decoded via kotlinx.serialization.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input decode to these defaults: empty lists and zero counts.
 */
@Serializable
data class LocalizationResponse(
    val items: List<LocalizationItem> = emptyList(),
    val totalCount: Int = 0,
    val missingRuCount: Int = 0,
    val missingTkCount: Int = 0,
    val categories: List<String> = emptyList(),
)
