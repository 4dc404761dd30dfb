/*
 * Gives each parent row a no-argument callback that writes its bound parent into resetTarget,
 * replacing any earlier value.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.parent.data.AdminParentItemDto

internal class ResetTargetAction(
    private val parent: AdminParentItemDto,
    private val resetTarget: MutableState<AdminParentItemDto?>,
) : () -> Unit {
    override fun invoke() { resetTarget.value = parent }
}
