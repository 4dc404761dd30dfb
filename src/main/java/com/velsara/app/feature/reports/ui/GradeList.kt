/*
 * Holds one titled, colored set of student grade rows plus two display flags.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.graphics.Color
import com.velsara.app.feature.reports.data.StudentGradeBriefDto

data class GradeList(
    val title: String,
    val rows: List<StudentGradeBriefDto>,
    val color: Color,
    val showGrade: Boolean,
    val allowsDcoin: Boolean
)
