/*
 * Adds one lazy-list item per multi-class student, each a card sharing the same session
 * repository, cashback state and navigation callback; with no key given, items are identified by
 * position.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.feature.reports.data.MultiClassStudentDto

internal fun LazyListScope.multiClassSummaryItems(
    students: List<MultiClassStudentDto>,
    sessionRepo: SessionRepository,
    cashback: MutableState<CashbackTarget?>,
    onNavigate: ((String) -> Unit)?,
) {
    items(students) { student ->
        MultiClassStudentCard(student, sessionRepo, onNavigate, cashback)
    }
}
