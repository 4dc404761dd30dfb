/*
 * Gives each parent row a no-argument callback that writes its bound parent into linkTarget,
 * replacing any earlier value.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.parent.data.AdminParentItemDto

internal class LinkTargetAction(
    private val parent: AdminParentItemDto,
    private val linkTarget: MutableState<AdminParentItemDto?>,
) : () -> Unit {
    override fun invoke() {
        linkTarget.value = parent
    }
}
