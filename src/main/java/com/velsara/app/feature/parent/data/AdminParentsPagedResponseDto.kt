/*
 * Serializable page of admin parent items; absent JSON fields decode as page 1, page size 50, no
 * items.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminParentsPagedResponseDto(
    val totalCount: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 50,
    val items: List<AdminParentItemDto> = emptyList(),
)
