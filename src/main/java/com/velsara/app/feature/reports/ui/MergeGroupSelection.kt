/*
 * Zero-argument callback that, when invoked, writes its captured group into the shared merge-group
 * state, replacing any earlier one.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.DuplicateGroupDto

private class MergeGroupSelection(
    private val group: DuplicateGroupDto,
    private val mergeGroup: MutableState<DuplicateGroupDto?>
) : () -> Unit {
    override fun invoke() {
        mergeGroup.value = group
    }
}
