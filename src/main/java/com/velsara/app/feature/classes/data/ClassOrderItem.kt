/*
 * Serializable record pairing a class id with its display order number.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassOrderItem(
    val classId: Int,
    val displayOrder: Int
)
