/*
 * Supplies a shared composable lambda that draws the refresh icon in navy, with localized text as
 * its accessibility description.
 */
package com.velsara.app.feature.timetable.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzNavy

/**
 * Because the lambda is a val on an object, it is created once and shared by every caller.
 */
internal object ComposableSingletonsTimetableScreen {
    // Refresh icon shown in the timetable screen's refresh action
    @JvmField
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = L.refresh,
            tint = dzNavy
        )
    }
}
