/*
 * Holds one lesson's attendance mark; missing fields decode as present, lesson index 1.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class AttendanceLesson(
    val id: Int = 0,
    val lessonIndex: Int = 1,
    val present: Boolean = true
)
