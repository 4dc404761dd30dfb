/*
 * Serializable report listing student counts by welayat, etrap, city and region, plus known region
 * names; missing keys decode as empty lists.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class AddressDistributionSummaryDto(
    val welayats: List<AddressRegionItemDto> = emptyList(),
    val etraps: List<AddressRegionItemDto> = emptyList(),
    val cities: List<AddressRegionItemDto> = emptyList(),
    val regions: List<AddressRegionItemDto> = emptyList(),
    val knownRegions: List<String> = emptyList(),
)
