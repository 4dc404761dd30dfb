/*
 * Wraps a call to load with the screen's state holders so callers can run it as one suspending
 * call without passing the state again.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

/** Runs the screen's parents load with the flag set to false. */
internal class LoadParentsCoroutine(
    private val repository: ParentPortalRepository,
    private val isLoading: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val isLoadingMore: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val search: MutableState<String>,
    private val parents: SnapshotStateList<AdminParentItemDto>,
    private val totalCount: MutableState<Int>,
) {
    /**
     * Forwards all eight holders in constructor order and passes false as the last argument. It
     * suspends until load returns.
     */
    suspend operator fun invoke() {
        load(repository, isLoading, page, isLoadingMore, errorMessage, search, parents, totalCount, false)
    }
}
