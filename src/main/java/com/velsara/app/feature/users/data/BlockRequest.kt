/*
 * Serializable payload with one boolean field, block, encoded through kotlinx.serialization.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class BlockRequest(val block: Boolean)
