/*
 * Defines the app's palette as opaque ARGB constants and maps them onto Material 3 colour roles in
 * a light scheme. DzTheme then wraps content in MaterialTheme with that scheme. The remaining
 * top-level values and objects are aliases plus extra text, spacing and size tokens. Screens read
 * these tokens directly rather than through MaterialTheme.
 */
package com.velsara.app.core.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val DzTeal = Color(0xFF1ABB9C)
val DzTealDark = Color(0xFF169F85)
val DzTealContainer = Color(0xFFE8FBF7)
val DzNavy = Color(0xFF2A3F54)
val DzNavyDark = Color(0xFF203040)
val DzNavyHeader = Color(0xFF5A738E)
val DzOrange = Color(0xFFF39C12)
val DzRed = Color(0xFFE74C3C)
val DzBlue = Color(0xFF3498DB)
val DzGreen = Color(0xFF26B99A)
val DzGreenBg = Color(0xFFF0F9EB)
val DzRedBg = Color(0xFFFEF0F0)
val DzOrangeBg = Color(0xFFFDF6EC)
val DzMuted = Color(0xFF73879C)
val DzBackgroundLight = Color(0xFFF4F6F9)
val DzSurfaceLight = Color(0xFFFFFFFF)
val DzTextPrimaryLight = Color(0xFF2A3F54)
val DzTextSecondaryLight = Color(0xFF73879C)
val DzBorderLight = Color(0xFFE6E9ED)
val DzBorderInput = Color(0xFFDCDFE6)

/**
 * Roles not listed here keep the defaults of lightColorScheme. A few roles use literal colours
 * that have no named constant.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = DzTeal,
    onPrimary = Color.White,
    primaryContainer = DzTealContainer,
    onPrimaryContainer = DzTealDark,
    secondary = DzNavy,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFEAEFF5),
    onSecondaryContainer = DzNavyDark,
    tertiary = DzOrange,
    onTertiary = Color.White,
    error = DzRed,
    onError = Color.White,
    background = DzBackgroundLight,
    onBackground = DzTextPrimaryLight,
    surface = DzSurfaceLight,
    onSurface = DzTextPrimaryLight,
    surfaceVariant = Color(0xFFF0F4F8),
    onSurfaceVariant = DzTextSecondaryLight,
    outline = DzBorderLight,
    outlineVariant = DzBorderInput,
)

@Composable
fun DzTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Content reads these roles through MaterialTheme.colorScheme, while typography and shapes
    // stay at the Material defaults.
    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content,
    )
}

// Extra tokens read by the screens; each points back to a colour above.
val DzPrimary = DzTeal
val DzPrimarySoft = DzTealContainer
val DzBorder = DzBorderInput
val DzBg = DzBackgroundLight
/**
 * Unlike its neighbours this is a new colour, and it is also reachable as DzColors.InkGhost.
 */
val DzMuted2 = Color(0xFFA0AEC0)
val DzAmber = DzOrange
/**
 * These are plain dp spacing steps. DzSpacing and UiTokens repeat some of the same values as
 * separate constants, so changing one does not change the others.
 */
val S2 = 8.dp
val S3 = 12.dp
val S4 = 16.dp

object CS {
    val Accent = DzTeal
    val Accent2 = DzNavyHeader
    /**
     * Holds the same value as surfaceVariant in LightColorScheme, but it is declared separately.
     */
    val Surface2 = Color(0xFFF0F4F8)
}

object DzColors {
    val Error = DzRed
    val InkGhost = DzMuted2
}

object DzType {
    /**
     * Sizes are in sp, so they scale with the system font setting. The colours are fixed here
     * rather than taken from the colour scheme.
     */
    val Title = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = DzNavy)
    val Row = TextStyle(fontSize = 14.sp, color = DzNavy)
    val Meta = TextStyle(fontSize = 12.sp, color = DzMuted)
    val BadgeNum = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = DzNavy)
}

object DzSpacing {
    val Md = 12.dp
    val Lg = 16.dp
}

object UiTokens {
    val CardRadius = 12.dp
    val ScreenPadding = 16.dp
}
