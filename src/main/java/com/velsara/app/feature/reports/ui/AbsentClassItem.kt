package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.AbsentClassDto

/**
 * Gatnaşmadyk synplar listiniň item composable-y.
 * Kartanyň özüne basylmaýar; onNavigate kartanyň içindäki mazmuna berilýär.
 */
@Composable
internal fun LazyItemScope.AbsentClassItem(
    items: List<AbsentClassDto>,
    index: Int,
    onNavigate: (Long) -> Unit,
) {
    // Throws IndexOutOfBoundsException when index is outside items, so the caller must pass an
    // index taken from the same list.
    val item = items[index]
    DzCard(
        content = {
            AbsentClassCardContent(item = item, onNavigate = onNavigate)
        },
    )
}
