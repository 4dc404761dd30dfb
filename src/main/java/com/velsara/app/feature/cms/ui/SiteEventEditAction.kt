/*
 * Click handler that marks one site event for editing by storing it in a shared state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.SiteEventItem

internal class SiteEventEditAction(
    private val item: SiteEventItem,
    private val editState: MutableState<SiteEventItem?>,
) : Function0<Unit> {
    override operator fun invoke() {
        editState.value = item
    }
}
