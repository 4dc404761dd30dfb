/*
 * Wraps a list of ClassOrderItem entries in one serializable object; items has no default, so it
 * must always be supplied.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ReorderClassesRequest(
    val items: List<ClassOrderItem>
)
