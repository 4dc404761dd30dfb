/*
 * Adds one lazy-list item per family sibling group, each in a card whose content gets the group,
 * the session repository, the navigation callback and the shared cashback target state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.FamilySiblingGroupDto

internal fun LazyListScope.familySummaryItems(
    groups: List<FamilySiblingGroupDto>,
    sessionRepo: SessionRepository,
    cashback: MutableState<CashbackTarget?>,
    onNavigate: ((String) -> Unit)?,
) {
    items(groups) { group ->
        DzCard { FamilyGroupCardContent(group, sessionRepo, onNavigate, cashback) }
    }
}
