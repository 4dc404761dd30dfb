/*
 * Serializable record of whether a student was present at the lesson at lessonIndex.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveAttendanceLesson(val lessonIndex: Int, val present: Boolean)
