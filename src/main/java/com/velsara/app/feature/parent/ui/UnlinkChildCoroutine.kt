/*
 * Asks the repository to unlink one child from one parent and reports the result through
 * DzMessenger.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.AdminParentChildDto
import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

/** Unlinks a child from a parent and bumps the reload key on success. */
internal class UnlinkChildCoroutine(
    private val repository: ParentPortalRepository,
    private val parent: AdminParentItemDto,
    private val child: AdminParentChildDto,
    private val reloadKey: MutableState<Int>,
) {
    suspend operator fun invoke() {
        // reloadKey is incremented only on success, so 3 becomes 4. On failure it keeps its value
        // and the error goes to DzMessenger.error.
        repository.unlinkChild(parent.id, child.id).onSuccess {
            DzMessenger.show(L.childUnlinked)
            reloadKey.value++
        }.onFailure { DzMessenger.error(it) }
    }
}
