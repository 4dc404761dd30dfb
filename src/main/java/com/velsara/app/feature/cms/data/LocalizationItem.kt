package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/** One site string; a null or blank value is a missing translation. */
@Serializable
data class LocalizationItem(
    val id: Int = 0,
    val key: String = "",
    val category: String? = null,
    val valueTk: String? = null,
    val valueRu: String? = null,
)
