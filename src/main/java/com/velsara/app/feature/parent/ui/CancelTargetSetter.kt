/*
 * Callback that takes a child and stores the bound event with that child as the pending cancel
 * target, replacing any earlier pair.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.parent.data.ParentChildRefDto
import com.velsara.app.feature.parent.data.ParentEventItemDto

internal class CancelTargetSetter(
    private val ev: ParentEventItemDto,
    private val cancelTarget: MutableState<Pair<ParentEventItemDto, ParentChildRefDto>?>,
) : (ParentChildRefDto) -> Unit {
    override fun invoke(child: ParentChildRefDto) {
        cancelTarget.value = ev to child
    }
}
