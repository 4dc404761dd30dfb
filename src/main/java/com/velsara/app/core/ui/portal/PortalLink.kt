package com.velsara.app.core.ui.portal

import androidx.compose.ui.graphics.vector.ImageVector

/** Data model behind a portal link: icon, text and click action. */
data class PortalLink(val icon: ImageVector, val text: String, val onClick: () -> Unit)
