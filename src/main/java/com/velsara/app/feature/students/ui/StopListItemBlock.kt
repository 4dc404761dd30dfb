/*
 * Draws one stop-list row for a lazy list: invoke looks up the item at the given index and puts it
 * in a clickable DzCard, whose body is built by StopListScreenLambda with the shared scope,
 * repository, reloadKey, editTarget and deleteTarget states.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.students.data.StopListItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope

internal class StopListItemBlock(
    private val items: List<StopListItem>,
    private val onNavigate: (StopListItem) -> Unit,
    private val canManage: Boolean,
    private val scope: CoroutineScope,
    private val repository: StudentsRepository,
    private val reloadKey: MutableState<Int>,
    private val editTarget: MutableState<StopListItem?>,
    private val deleteTarget: MutableState<StopListItem?>
) {
    @Composable
    operator fun invoke(scopeLazy: LazyItemScope, index: Int) {
        val nam = items[index]
        // Keyed on onNavigate and the item, so the click lambda is kept across recompositions
        // until either of them changes.
        val onClick = remember(onNavigate, nam) {
            { onNavigate(nam) }
        }
        DzCard(onClick = onClick) {
            StopListScreenLambda(nam, canManage, scope, repository, reloadKey, editTarget, deleteTarget)(this)
        }
    }
}
