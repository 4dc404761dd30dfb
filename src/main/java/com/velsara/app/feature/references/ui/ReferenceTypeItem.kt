/*
 * Holds the title, subtitle, icon and navigation route for one reference-type entry.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.velsara.app.core.navigation.AppRoute

data class ReferenceTypeItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val route: AppRoute
)
