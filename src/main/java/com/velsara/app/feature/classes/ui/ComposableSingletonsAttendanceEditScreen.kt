/*
 * Keeps the attendance edit screen's fixed pieces of UI as lambdas in vals of a singleton. Each
 * one is created once, on first access to the object, and every later read gives back the same
 * instance, so Compose receives an identical argument on each recomposition.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzRed

/** Stable synthetic-lambda cache for [AttendanceEditScreen]. */
internal object `ComposableSingletons$AttendanceEditScreenKt` {
    /**
     * The RowScope receiver lets this fill a row-scoped content slot, such as a button's label.
     */
    internal val allPresentText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Hemmesi Bar",
            color = Color(0xFF16A34A),
            fontSize = 12.sp,
        )
    }

    internal val allAbsentText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Hemmesi Ýok",
            color = DzRed,
            fontSize = 12.sp,
        )
    }

    /**
     * Meant as lazy-list item content; it pads 16dp on every side and has no width modifier.
     */
    internal val noActiveStudentsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Synpda işjeň talyp ýok",
            modifier = Modifier.padding(16.dp),
            color = DzMuted,
        )
    }

    internal val rowDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(color = DzBorderLight)
    }
}
