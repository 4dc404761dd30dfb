/*
 * Click handler that marks one site event for deletion by storing it in a shared state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.SiteEventItem

internal class SiteEventDeleteAction(
    private val item: SiteEventItem,
    private val deleteState: MutableState<SiteEventItem?>,
) : Function0<Unit> {
    override operator fun invoke() {
        deleteState.value = item
    }
}
