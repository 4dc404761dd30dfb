/*
 * Defines fixed composable lambdas for the parent summer camp screen: open-site and refresh icons,
 * plus an info alert list item for when no children are linked. They match the dashboard's
 * equivalents but are separate instances, so changing one screen's version does not affect the
 * other.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal

internal val summerCampOpenSiteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.OpenInBrowser, L.openSite, tint = dzTeal)
}

internal val summerCampRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, L.refresh, tint = dzNavy)
}

/**
 * The LazyItemScope receiver lets this alert be placed directly as a lazy list item.
 */
internal val summerCampNoChildrenLinkedAlert: @Composable LazyItemScope.() -> Unit = {
    DzAlert(message = L.noChildrenLinked, type = AlertType.INFO)
}
