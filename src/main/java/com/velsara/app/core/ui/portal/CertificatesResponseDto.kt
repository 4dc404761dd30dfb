package com.velsara.app.core.ui.portal

import kotlinx.serialization.Serializable

/**
 * Certificates response: the list of certificate [items].
 */
@Serializable
data class CertificatesResponseDto(
    val items: List<CertificateDto> = emptyList(),
)
