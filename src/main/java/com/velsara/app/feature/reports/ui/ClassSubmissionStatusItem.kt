/*
 * Renders one row of the class submission status list: items[index] is drawn by
 * ClassSubmissionCardContent inside a DzCard, and a tap on the card calls onNavigate with the
 * item's lessonClassId.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.ClassSubmissionStatusDto

/**
 * Synplaryň tabşyryş ýagdaýy listiniň item composable-y.
 * Karta basylanda onNavigate çagyrylýar.
 */
@Composable
internal fun LazyItemScope.ClassSubmissionStatusItem(
    items: List<ClassSubmissionStatusDto>,
    index: Int,
    onNavigate: (Long) -> Unit,
) {
    // An index outside items makes this lookup throw.
    val item = items[index]
    DzCard(
        onClick = remember(onNavigate, item) { { onNavigate(item.lessonClassId) } },
        content = {
            ClassSubmissionCardContent(item = item)
        },
    )
}
