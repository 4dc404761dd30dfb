package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.theme.dzMuted

/**
 * Singleton lambda wrappers for [AttendancesReportScreen]. These cache
 * stable lambdas that Compose uses when the call-site lambda itself needs
 * to be memoised.
 */
object ComposableSingletonsAttendancesReportScreenKt {
    /** Cached lambda used at call-site line 173. */
    internal val loadingText: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Ýüklenýär...",
            color = dzMuted,
        ) }

    /** Cached lambda used at call-site line 174. */
    internal val noAbsenceText: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Gelmedik okuwçy ýok",
            color = dzMuted,
        ) }
}
