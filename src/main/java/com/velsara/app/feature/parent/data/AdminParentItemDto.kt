/*
 * Holds one parent account record for kotlinx.serialization; because every property has a default,
 * decoding still succeeds when a field is missing from the input.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * childrenCount and children are separate fields, so the count is not computed from the list.
 */
@Serializable
data class AdminParentItemDto(
    val id: Int = 0,
    val loginId: String = "",
    val fullName: String = "",
    val phone: String? = null,
    val phoneKey: String? = null,
    val hasPassword: Boolean = false,
    val isActive: Boolean = true,
    val createdAt: String? = null,
    val app: AdminParentAppDto? = null,
    val childrenCount: Int = 0,
    val children: List<AdminParentChildDto> = emptyList()
)
