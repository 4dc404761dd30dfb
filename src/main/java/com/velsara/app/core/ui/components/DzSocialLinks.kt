/*
 * Renders a horizontal row of two circular icon buttons, each opening a fixed profile URL through
 * the current UriHandler. DzSocialLinks supplies each button's vector, label and click lambda and
 * passes onDark down to DzSocialButton. DzSocialButton derives its fill, border and tint from that
 * flag: translucent white on dark backgrounds, otherwise theme surface-variant colours.
 */
package com.velsara.app.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

/**
 * Pre-wired row of social buttons (Instagram + TikTok) that opens
 * the matching URL via `UriHandler`. `onDark` switches to white-based
 * colours for use on dark backgrounds.
 */
@Composable
fun DzSocialLinks(
    modifier: Modifier = Modifier,
    onDark: Boolean = false,
) {
    // This handler is the key for both remembered click lambdas below, so they are rebuilt only
    // when the handler changes.
    val uriHandler = LocalUriHandler.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DzSocialButton(
            vector = DzSocial.instagram,
            label = "Instagram: @exampleapp",
            onDark = onDark,
            onClick = remember(uriHandler) { { uriHandler.openUri(DzSocial.INSTAGRAM_URL) } },
        )
        DzSocialButton(
            vector = DzSocial.tikTok,
            label = "TikTok: @exampleapp",
            onDark = onDark,
            onClick = remember(uriHandler) { { uriHandler.openUri(DzSocial.TIKTOK_URL) } },
        )
    }
}

@Composable
private fun DzSocialButton(
    vector: ImageVector,
    label: String,
    onDark: Boolean,
    onClick: () -> Unit,
) {
    // With onDark the fill is white at 15% alpha so the dark background shows through, and the
    // border uses 30% so it stays visible.
    val container = if (onDark) Color.White.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant
    val border = if (onDark) Color.White.copy(alpha = 0.3f) else MaterialTheme.colorScheme.outlineVariant
    val tint = if (onDark) Color.White else MaterialTheme.colorScheme.onSurfaceVariant

    // A 40dp circle around a 20dp icon leaves 10dp on each side, and the whole circle is the click
    // target.
    Surface(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
        shape = CircleShape,
        color = container,
        border = BorderStroke(1.dp, border),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The label is also the content description that screen readers announce.
            Icon(
                imageVector = vector,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = tint,
            )
        }
    }
}
