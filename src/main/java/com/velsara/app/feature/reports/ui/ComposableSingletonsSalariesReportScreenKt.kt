package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzRed

/**
 * Singleton lambda wrappers for [SalariesReportScreen]. These cache
 * stable lambdas that Compose uses when the call-site lambda itself needs
 * to be memoised.
 */
object ComposableSingletonsSalariesReportScreenKt {
    /** Cached lambda used at call-site line 260. */
    internal val formulaNote: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Formula: (Bellenen aýlyk / 29.7) × Işlän güni − Bank karta − Awans + Bonus",
            color = dzMuted,
            fontSize = 11.sp,
        ) }

    /** Cached lambda used at call-site line 424. */
    internal val removeText: @Composable (RowScope.() -> Unit) =
        { Text(
            text = "Aýyr",
            color = dzRed,
            fontSize = 12.sp,
        ) }
}
