package com.velsara.app.feature.reports.ui

import androidx.compose.ui.graphics.Color
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed

private val Green = Color(0xFF16A34A)
private val Indigo = Color(0xFF4338CA)

/**
 * A null or any unrecognised outcome falls through to the red label.
 */
private fun outcomeLabel(outcome: String?): Pair<String, Color> = when (outcome) {
    "Continued" -> "Dowam edýär" to Green
    "Repeated" -> "Gaýtalaýar" to dzOrange
    "Pending" -> "Indiki tapgyr ýok" to dzMuted
    else -> "Taşlady" to dzRed
}

private fun gradeColor(grade: Double, passMark: Int = 60): Color = when {
    grade >= 85.0 -> Green
    grade >= passMark -> Color(0xFF0369A1)
    // With the default pass mark of 60, grades from 55 up to just under 60 are orange.
    grade >= passMark - 5 -> dzOrange
    else -> dzRed
}

// Parses "RRGGBB" or "#RRGGBB" into an opaque color; anything else yields null.
private fun parseHex(hex: String?): Color? =
    hex?.trim()?.removePrefix("#")?.takeIf { it.length == 6 }
        ?.toLongOrNull(16)
        ?.let { Color(it or 0xFF000000L) }
