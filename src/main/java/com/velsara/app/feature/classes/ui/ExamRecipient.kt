/*
 * Holds one exam-result message recipient, with only selected and message observable as state.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ExamRecipient(
    val studentId: Int,
    val studentName: String,
    val phones: List<String>,
    val parentName: String,
    val grade: Int?,
    val attended: Boolean,
    val resultText: String,
    message: String,
    selected: Boolean
) {
    /**
     * An empty phones list yields "".
     */
    val parentPhone: String
        get() = phones.joinToString(", ")
    var selected by mutableStateOf(selected)
    var message by mutableStateOf(message)

    /**
     * A student who attended with grade 0 counts, as does a null grade.
     */
    fun isAbsentOrZero(): Boolean {
        return !attended || grade == null || grade <= 0
    }
}
