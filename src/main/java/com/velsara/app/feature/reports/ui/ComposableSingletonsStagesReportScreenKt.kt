package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.dzMuted

/**
 * Singleton lambda wrappers for [StagesReportScreen]. These cache stable
 * lambdas that Compose uses when the call-site lambda itself needs to be
 * memoised.
 */
object ComposableSingletonsStagesReportScreenKt {
    /** Cached lambda used at call-site line 182. */
    internal val noAttendanceText: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Gelip çykyş maglumatlary tapylmady",
            color = dzMuted,
        ) }

    /** Cached lambda used at call-site line 162. */
    internal val mainStagesNote: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Diňe esasy tapgyrlar (lagerler we garaşylýanlar sanawy goşulmaýar).",
            color = dzMuted,
            fontSize = 11.sp,
        ) }
}
