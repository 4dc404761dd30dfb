package com.velsara.app.feature.reports.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.theme.dzNavy

/**
 * Singleton lambda wrappers for ReportsCommon.kt. These cache stable
 * lambdas that Compose uses when the call-site lambda itself needs to be
 * memoised.
 */
object ComposableSingletonsReportsCommonKt {
    /** Cached lambda: the content of ReportScaffold's refresh button. */
    internal val refreshIcon: @Composable () -> Unit =
        { Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Täzele",
            tint = dzNavy,
        ) }
}
