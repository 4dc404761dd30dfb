/*
 * Builds a per-parent callback that, given a child, records that parent and child as the pending
 * unlink pair.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.parent.data.AdminParentChildDto
import com.velsara.app.feature.parent.data.AdminParentItemDto

internal class UnlinkTargetAction(
    private val parent: AdminParentItemDto,
    private val unlinkTarget: MutableState<Pair<AdminParentItemDto, AdminParentChildDto>?>,
) : (AdminParentChildDto) -> Unit {
    override fun invoke(child: AdminParentChildDto) {
        // Overwrites any earlier pair.
        unlinkTarget.value = parent to child
    }
}
