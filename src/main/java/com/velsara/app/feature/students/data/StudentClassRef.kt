/*
 * Holds a class id and name; the defaults let decoding succeed when either field is absent.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentClassRef(
    val id: Int = 0,
    val name: String = ""
)
