/*
 * Serializable category record; every property has a default, so decoding accepts input with
 * missing fields.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryRef(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val parentCategory: Int = 0,
    val parentCategoryName: String? = null
)
