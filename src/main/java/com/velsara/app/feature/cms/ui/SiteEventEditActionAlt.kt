/*
 * Works like the edit action: invoking it stores its site event in the shared edit state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.SiteEventItem

internal class SiteEventEditActionAlt(
    private val item: SiteEventItem,
    private val editState: MutableState<SiteEventItem?>,
) : Function0<Unit> {
    override operator fun invoke() {
        editState.value = item
    }
}
