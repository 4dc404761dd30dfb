/*
 * Holds the exam edit screen's warning banner, bulk-mark labels and dash placeholder as singleton
 * lambdas, each created once and reused on every read.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.theme.DzRed

/** Stable synthetic-lambda cache for [ExamEditScreen]. */
internal object `ComposableSingletons$ExamEditScreenKt` {
    /**
     * The message and AlertType.WARNING are passed to DzAlert by position, and the LazyItemScope
     * receiver lets the banner sit as a lazy list item.
     */
    internal val editLockAlert: @Composable LazyItemScope.() -> Unit = {
        DzAlert(
            "Üns beriň: Synag netijeleri girizileninden 24 sagat geçen soň ony diňe administrator üýtgedip bilner. Maglumatlar diňe görmek üçin elýeterli.",
            AlertType.WARNING,
        )
    }

    internal val allAttendedText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Hemmesi Gatnaşdy",
            color = Color(0xFF16A34A),
            fontSize = 12.sp,
        )
    }

    /**
     * Same text and color as allAbsentText on the attendance edit screen, but a separate instance
     * held in a separate object.
     */
    internal val allAbsentText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Hemmesi Ýok",
            color = DzRed,
            fontSize = 12.sp,
        )
    }

    /**
     * fillMaxWidth is what lets TextAlign.Center take effect; without it the Text would shrink to
     * the dash and sit at the start of its slot.
     */
    internal val dashText: @Composable () -> Unit = {
        Text(
            text = "—",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}
