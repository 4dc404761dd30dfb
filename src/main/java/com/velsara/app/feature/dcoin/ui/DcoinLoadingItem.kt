/*
 * Lazy-list item that shows the localized loading label in the muted theme colour and can only be
 * called inside a LazyItemScope.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzMuted

@Composable
internal fun LazyItemScope.DcoinLoadingItem() {
    Text(L.loading, color = dzMuted)
}
