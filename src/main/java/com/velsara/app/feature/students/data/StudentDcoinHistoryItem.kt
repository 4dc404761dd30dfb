/*
 * Holds one serializable StudentDcoinHistoryItem entry; fields missing from decoded data fall back
 * to zero or null defaults.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentDcoinHistoryItem(
    val id         : Int    = 0,
    val date       : String? = null,
    val type       : String? = null,
    val typeText   : String? = null,
    val amount     : Double = 0.0,
    val reason     : String? = null,
    val teacherName: String? = null,
    val className  : String? = null,
    val balanceAfter: String? = null,
) {
    /**
     * Case-sensitive exact match, so a null or differently cased type gives false.
     */
    val isAward get() = type == "Award"
}
