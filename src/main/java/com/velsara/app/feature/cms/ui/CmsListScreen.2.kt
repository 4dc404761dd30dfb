package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.theme.DzNavy

/** Slot content that intentionally draws nothing. */
@Composable
private fun EmptyContent() {
}

@Composable
private fun RefreshIcon() {
    // The description comes from L, so screen readers announce it localized.
    Icon(Icons.Default.Refresh, L.refresh, tint = DzNavy)
}

@Composable
private fun OpenInNewIcon() {
    Icon(Icons.Default.OpenInNew, "Saýty görmek", tint = DzNavy)
}

/**
 * LazyItemScope keeps this inside list items, which get unbounded height, hence the fixed 240dp.
 */
@Composable
private fun LazyItemScope.EmptyListItem() {
    DzEmptyState(L.empty, modifier = Modifier.height(240.dp))
}
