/*
 * Describes a student's certificate file for serialization. Every field has a default, so a
 * missing key decodes to zero, null or an empty string.
 */
package com.velsara.app.core.ui.portal

import kotlinx.serialization.Serializable

@Serializable
data class CertificateDto(
    val id: Int = 0,
    val studentId: Int = 0,
    val title: String? = null,
    val fileName: String = "",
    val size: Long = 0,
    val createdAt: String? = null,
) {
    /** Trimmed title if present, otherwise the file name without its PDF extension. */
    val label: String
        get() = title?.trim()?.takeIf { it.isNotEmpty() }
            ?: fileName.removeSuffix(".pdf").removeSuffix(".PDF")
}
