/*
 * Holds the add-attendance icon as one shared lambda, created once with the object.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Stable synthetic-lambda cache for [ClassAttendancesScreen]. */
internal object `ComposableSingletons$ClassAttendancesScreenKt` {
    /**
     * Accessibility services announce the content description for this icon.
     */
    internal val addAttendanceIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Täze gatnaşyk",
        )
    }
}
