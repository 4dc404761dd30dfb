/*
 * The portal palette: the colours the portal screens draw with. Both spellings are kept because
 * the screens were written against both; each capitalised name is the same colour as its
 * lower-case twin.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object Pp {
    val bg = Color(0xFFF4F6F9)
    val text = Color(0xFF111827)
    val textSoft = Color(0xFF374151)
    val muted = Color(0xFF6B7280)
    val mutedText = muted
    val textMuted = muted
    val line = Color(0xFFE5E7EB)
    val lineSoft = Color(0xFFF1F3F6)
    val border = line
    val teal = Color(0xFF0F9D8A)
    val tealDark = Color(0xFF0B7466)
    val mint = Color(0xFFD5F5EF)
    val mintSoft = Color(0xFFEEFBF8)
    val tabOff = Color(0xFFE8ECEF)
    val red = Color(0xFFDC2626)
    val redBg = Color(0xFFFEECEC)
    val amber = Color(0xFFB45309)
    val amberIcon = Color(0xFFF59E0B)
    val amberBg = Color(0xFFFEF3C7)
    val warnText = Color(0xFFB45309)
    val warnBg = Color(0xFFFFF7E6)
    val okText = Color(0xFF047857)
    val okBg = Color(0xFFD1FAE5)
    val indigo = Color(0xFF4338CA)
    val indigoSoft = Color(0xFF6366F1)
    val indigoBg = Color(0xFFEEF2FF)
    val indigoLine = Color(0xFFC7D2FE)
    /** Behind white text: identity panels and the selected teacher tab. */
    val profileGradient: Brush = Brush.linearGradient(listOf(teal, tealDark))
    /** Fill colours for children's and students' avatars, picked by index (see portalColor). */
    val kids: List<Color> = listOf(teal, indigoSoft, Color(0xFFDB2777), Color(0xFFD97706), Color(0xFF0284C7), Color(0xFF7C3AED))

    @get:JvmName("getBgAlias") val Bg = bg
    @get:JvmName("getTextAlias") val Text = text
    @get:JvmName("getTextSoftAlias") val TextSoft = textSoft
    @get:JvmName("getMutedAlias") val Muted = muted
    @get:JvmName("getTealAlias") val Teal = teal
    @get:JvmName("getMintSoftAlias") val MintSoft = mintSoft
    @get:JvmName("getRedAlias") val Red = red
    @get:JvmName("getRedBgAlias") val RedBg = redBg
    @get:JvmName("getAmberAlias") val Amber = amber
    @get:JvmName("getIndigoAlias") val Indigo = indigo
    @get:JvmName("getIndigoSoftAlias") val IndigoSoft = indigoSoft
    @get:JvmName("getIndigoBgAlias") val IndigoBg = indigoBg
    @get:JvmName("getIndigoLineAlias") val IndigoLine = indigoLine
}
