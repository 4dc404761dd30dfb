/*
 * Renders one row of the registrations list, looked up by index. The card and its inner content
 * share two mutable slots. Tapping the card writes the item into openDelegate. The content gets
 * delDelegate, plus navigation, scope, repository, state and the URI handler.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.RegistrationItem
import com.velsara.app.feature.cms.data.RegistrationsResponse

import kotlinx.coroutines.CoroutineScope

/** Row of the registrations list: a card that opens the registration when tapped. */
class RegistrationItemContent(
    private val items: List<RegistrationItem>,
    private val openDelegate: MutableState<RegistrationItem?>,
    private val onNavigate: (AppRoute) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val repository: CmsRepository,
    private val state: LoadState<RegistrationsResponse>,
    private val delDelegate: MutableState<RegistrationItem?>,
    private val uriHandler: UriHandler,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because List.get throws IndexOutOfBoundsException
        // otherwise; for example, index 3 fails on a three-item list.
        val item = items.get(index)
        DzCard(onClick = { openDelegate.value = item }) {
            // The content receives the same item and the same delegate instances, so whatever it
            // writes to them is seen by the list that owns those states.
            RegistrationCardContent(
                item,
                openDelegate,
                delDelegate,
                onNavigate,
                coroutineScope,
                repository,
                state,
                uriHandler,
            )
        }
    }
}
