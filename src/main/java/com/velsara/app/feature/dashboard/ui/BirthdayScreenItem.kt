package com.velsara.app.feature.dashboard.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.dashboard.data.BirthdayItem

// Renders one birthday entry of the lazy list as a clickable card.
class BirthdayScreenItem(
    private val items: List<BirthdayItem>,
    private val onNavigate: Function1<BirthdayItem, Unit>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Keyed on onNavigate and item, so the click lambda is rebuilt only when either changes
        // and DzCard receives the same onClick across recompositions.
        val onClick = remember(onNavigate, item) { { onNavigate(item) } }

        DzCard(
            onClick = onClick,
            content = { BirthdayScreenItemContent(item) }
        )
    }
}
