package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.theme.dzMuted

/**
 * Singleton lambda wrappers for [DailyInvoicesReportScreen]. These cache
 * stable lambdas that Compose uses when the call-site lambda itself needs
 * to be memoised.
 */
object ComposableSingletonsDailyInvoicesReportScreenKt {
    /** Cached lambda used at call-site line 129. */
    internal val noPaymentsText: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Bu sene üçin töleg ýok",
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = dzMuted,
        ) }
}
