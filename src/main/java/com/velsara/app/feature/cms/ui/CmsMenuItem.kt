package com.velsara.app.feature.cms.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.velsara.app.core.navigation.AppRoute

/** CMS menu barada görkezilýän bir elementiň maglumatlary. */
data class CmsMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val route: AppRoute,
    val badgeCount: Int = 0,
)
