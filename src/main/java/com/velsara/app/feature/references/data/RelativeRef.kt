/*
 * Serializable id and name pair; both fields default when absent.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class RelativeRef(
    val id: Int = 0,
    val name: String = "",
)
