/*
 * Supplies the SMS sheet's fixed labels and token chips as singleton lambdas. Most take a RowScope
 * receiver for row-scoped slots such as buttons, while templateTokenChips has no receiver, so the
 * layout around its chips comes from the caller.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzTeal

/** Stable synthetic-lambda cache for [ClassSmsSheet]. */
internal object `ComposableSingletons$ClassSmsSheetKt` {
    internal val toLatinSavingText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Latyna öwür (Tygşytla)",
            color = DzTeal,
            fontSize = 12.sp,
        )
    }

    /**
     * Emits one DzChip per token in list order, four in all, with the braces kept as literal text;
     * the list is rebuilt each time this lambda runs.
     */
    internal val templateTokenChips: @Composable () -> Unit = {
        val tokens = listOf("{surname name}", "{dd.MM.yyyy}", "{subject}", "{result}")
        tokens.forEach { token ->
            DzChip(token)
        }
    }

    internal val resetTemplateText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Asyl şablona gaýtar",
            color = DzMuted,
            fontSize = 12.sp,
        )
    }

    internal val toLatinText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Latyna öwür",
            color = DzTeal,
            fontSize = 12.sp,
        )
    }

    /**
     * This label and clearText use 11.sp, against 12.sp for the other labels here.
     */
    internal val gradedOnlyText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Diňe baha alanlar",
            fontSize = 11.sp,
        )
    }

    internal val clearText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Arassala",
            color = DzMuted,
            fontSize = 11.sp,
        )
    }
}
