/*
 * Serializable id-and-name pair plus a disabled flag, which is false when absent from decoded
 * input.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class IdNameDisabled(
    val id: Int = 0,
    val name: String = "",
    val disabled: Boolean = false
)
