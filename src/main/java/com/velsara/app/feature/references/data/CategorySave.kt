/*
 * Serializable category data without defaults, so each property must be supplied; description and
 * parentCategory accept null.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class CategorySave(
    val name: String,
    val description: String?,
    val parentCategory: Int?
)
