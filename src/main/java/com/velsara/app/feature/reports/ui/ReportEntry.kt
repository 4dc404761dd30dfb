/*
 * Pairs a report item's title, description and icon with the AppRoute it points to.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.velsara.app.core.navigation.AppRoute

internal data class ReportEntry(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val route: AppRoute,
)
