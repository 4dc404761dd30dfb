package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.theme.dzRed

/**
 * Singleton lambda wrappers for [DuplicateCardsReportScreen]. These cache
 * stable lambdas that Compose uses when the call-site lambda itself needs
 * to be memoised.
 */
object ComposableSingletonsDuplicateCardsReportScreenKt {
    /** Cached lambda used at call-site line 76. */
    internal val noDuplicatesAlert: @Composable (LazyItemScope.() -> Unit) =
        { DzAlert(
            text = "Gaýtalanýan kartoçka tapylmady",
            type = AlertType.SUCCESS,
        ) }

    /** Cached lambda used at call-site line 95. */
    internal val deleteText: @Composable (RowScope.() -> Unit) =
        { Text(
            text = "Poz",
            color = dzRed,
            fontSize = 12.sp,
        ) }
}
