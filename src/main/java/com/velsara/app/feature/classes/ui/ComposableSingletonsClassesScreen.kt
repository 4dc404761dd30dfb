/*
 * Provides the classes screen's filter icon, add icon and list-loading footer as shared lambdas in
 * one object. Each receiver type matches the slot it fills: BoxScope for the filter icon, none for
 * the add icon and LazyItemScope for the footer.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal

/** Stable synthetic-lambda cache for [ClassesScreen]. */
internal object `ComposableSingletons$ClassesScreenKt` {
    internal val filterIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.FilterList,
            contentDescription = "Filtrler",
            tint = DzNavy,
        )
    }

    internal val addClassIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Täze synp goşmak",
        )
    }

    /**
     * The Box fills the row width and pads 12dp on each side, so the centered 24dp indicator makes
     * an item 12 + 24 + 12 = 48dp tall.
     */
    internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is passed, so the indicator spins indefinitely.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = DzTeal,
            )
        }
    }
}
