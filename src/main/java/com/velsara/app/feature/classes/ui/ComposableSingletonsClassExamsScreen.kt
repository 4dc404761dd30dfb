/*
 * Keeps the add-exam icon as a single lambda instance that every read reuses.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Stable synthetic-lambda cache for [ClassExamsScreen]. */
internal object `ComposableSingletons$ClassExamsScreenKt` {
    /**
     * Accessibility services read this description aloud for the icon.
     */
    internal val addExamIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Täze synag",
        )
    }
}
