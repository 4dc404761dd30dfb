/*
 * Serializable subject id and name; the default values make both fields optional when decoding.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class SubjectOption(val id: Int = 0, val name: String = "")
