package com.velsara.app.shared

import androidx.compose.ui.graphics.vector.ImageVector

import com.velsara.app.core.navigation.AppRoute

/** One destination in the bottom navigation bar. */
data class BottomNavTab(val route: AppRoute, val title: String, val icon: ImageVector)
