/*
 * Holds one class record for kotlinx.serialization, with a default for every property so that keys
 * missing from the input decode to zero, empty, false or null. The statusText getter turns the raw
 * status code into a display label.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassItem(
    val classId: Int = 0,
    val displayOrder: Int = 0,
    val name: String = "",
    val statusCode: String? = null,
    val statusColor: String? = null,
    val stageId: Int? = null,
    val stageName: String? = null,
    val shiftName: String? = null,
    val subjectName: String? = null,
    val roomName: String? = null,
    val teacherName: String? = null,
    val classDays: String? = null,
    val time: String? = null,
    val hours: Int = 0,
    val category: String? = null,
    val studentCount: Int = 0,
    val startDate: String? = null,
    val endDate: String? = null,
    val canEdit: Boolean = false,
    val canDelete: Boolean = false,
    /** The main teacher's user id. */
    val teacherId: Int? = null,
    /** The signed-in user's role in this class ("Teacher", "Tutor", …), null when none. */
    val myRole: String? = null,
) {
    /**
     * Computed on each read and never serialized, because a getter has no backing field. Any code
     * other than "active" or "upcoming", null included, falls to the last label.
     */
    val statusText: String get() = when (statusCode) {
        "active" -> "Işjeň"
        "upcoming" -> "Garaşylýar"
        else -> "Tamamlanylan"
    }
}
