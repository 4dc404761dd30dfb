/*
 * Stores the summer camp screen's open-site and refresh icons as single lambda instances. They
 * match the events screen's icons in icon, label and tint but are separate values, so an edit must
 * be made in each.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal

object StudentSummerCampScreenComposables {
    val openSiteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.OpenInBrowser, L.openSite, tint = DzTeal)
    }
    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, L.refresh, tint = DzNavy)
    }
}
