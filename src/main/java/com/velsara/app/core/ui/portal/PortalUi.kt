/*
 * Builds the shared Compose pieces of the portal screens. These are a page frame with a fixed
 * header row above a lazily filled list, folder-style tabs whose selected tab merges into the
 * panel below, and small cards, pills, buttons, avatars and badges. PortalFrame hands its content
 * lambda straight to the LazyColumn, so callers add list items rather than plain composables.
 * FolderTabs draws one JoinedTab per index and picks the panel's corners through panelShape, so
 * the tab's fillets and the panel's square corner both depend on the same selected index. The two
 * vector icons are built once, on first access, and reused afterwards.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.resources.Res
import com.velsara.app.core.resources.dz_logo
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.isRealImage

import org.jetbrains.compose.resources.painterResource

/**
 * The same path is drawn three times. Two translated, tinted copies go first, then an untranslated
 * white copy on top, so only the offset edges of the coloured copies stay visible. The lazy
 * delegate builds the vector on first access and keeps it.
 */
private val TikTokColor: ImageVector by lazy {
    // The viewport is 24 by 24, matching the 24dp default size, so one path unit is one dp at
    // default size; the header draws it at 22dp, which scales every unit to about 0.92dp.
    ImageVector.Builder(
        name = "TikTokColor",
        defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f,
    ).apply {
        // cyan offset copy
        group(translationX = -1f, translationY = -0.6f) {
            // Group translations are in viewport units, so this copy sits one unit left and 0.6
            // up; at the 22dp draw size that is roughly 0.9dp and 0.55dp.
            addPath(
                pathData = PathParser()
                    .parsePathString("M14.6 3h2.6a4.6 4.6 0 0 0 4 4v2.7a7 7 0 0 1-4-1.3v6.4a5.8 5.8 0 1 1-5.8-5.8v2.8a3 3 0 1 0 3.2 3V3z")
                    .toNodes(),
                fill = SolidColor(Color(0xFF25F4EE)),
            )
        }
        // red offset copy
        group(translationX = 0.8f, translationY = 0.6f) {
            // This copy shifts 0.8 right and 0.6 down, the opposite side from the previous group,
            // so the two coloured fringes show on opposite edges of the white copy.
            addPath(
                pathData = PathParser()
                    .parsePathString("M14.6 3h2.6a4.6 4.6 0 0 0 4 4v2.7a7 7 0 0 1-4-1.3v6.4a5.8 5.8 0 1 1-5.8-5.8v2.8a3 3 0 1 0 3.2 3V3z")
                    .toNodes(),
                fill = SolidColor(Color(0xFFFE2C55)),
            )
        }
        // white note on top
        addPath(
            pathData = PathParser()
                .parsePathString("M14.6 3h2.6a4.6 4.6 0 0 0 4 4v2.7a7 7 0 0 1-4-1.3v6.4a5.8 5.8 0 1 1-5.8-5.8v2.8a3 3 0 1 0 3.2 3V3z")
                .toNodes(),
            fill = SolidColor(Color.White),
        )
    }.build()
}

/** Play triangle on a 24dp viewport. */
private val YouTubePlay: ImageVector by lazy {
    // This uses the same 24-unit viewport as the other icon, so both scale the same way when drawn
    // at 22dp.
    ImageVector.Builder(
        name = "YouTubePlay",
        defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f,
    ).apply {
        // The path's black fill is not what appears on screen, because the header's Icon call
        // tints it white. Any fill colour here is replaced at draw time.
        addPath(
            pathData = PathParser().parsePathString("M9.5 7.5v9l7.5-4.5z").toNodes(),
            fill = SolidColor(Color.Black),
        )
    }.build()
}

/** The two header icons under the names the shared icon lambdas use. */
@get:JvmName("tikTokColorIcon")
internal val tikTokColor: ImageVector get() = TikTokColor
@get:JvmName("youTubePlayIcon")
internal val youTubePlay: ImageVector get() = YouTubePlay

// ───────────────────────────────── utility ────────────────────────────────────

/** A trimmed, displayable string, or null when unknown/placeholder. */
fun String?.known(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() && it != "—" }

/** The same check called as a plain function: known(x) is x.known(). */
@JvmName("knownOf")
fun known(value: String?): String? = value.known()

// ───────────────────────────── portal chrome ──────────────────────────────────

/** Page frame: portal header with refresh, then a lazy card list. */
@Composable
fun PortalFrame(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    subtitle: String = L.centerSubtitle,
    content: LazyListScope.() -> Unit,
) {
    // The header sits outside the LazyColumn, so it stays fixed while only the cards scroll
    // beneath it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Pp.bg),
    ) {
        PortalHeader(isRefreshing, onRefresh, subtitle)
        // The list comes after the header in the Column, so its fillMaxSize takes only the height
        // the header leaves. The content padding keeps the first and last cards off the edges, and
        // spacedBy puts 16dp between items.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content,
        )
    }
}

/**
 * This is a single white header row with a divider under it. The refresh button ignores taps while
 * a refresh is running, and the three link buttons open fixed addresses through the platform URI
 * handler.
 */
@Composable
private fun PortalHeader(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    subtitle: String,
) {
    // The URI handler is read once here and captured by the three link buttons' click lambdas.
    val uriHandler = LocalUriHandler.current
    // Logo, title and subtitle, social links and the refresh button in one row
    Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        // The logo has a fixed size, the text column takes the leftover width, and the link group
        // and the refresh button keep their own 36dp squares.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The shadow comes before the clip so it is drawn outside the circle instead of being
            // cut off. The border is drawn in the same circle shape as the clip, so the white ring
            // lines up with the cropped image.
            Image(
                painter = painterResource(Res.drawable.dz_logo),
                contentDescription = "Lumora",
                modifier = Modifier
                    .size(44.dp)
                    .shadow(4.dp, CircleShape)
                    .border(2.dp, Color.White, CircleShape)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            // Weight 1f gives the titles only the width left after the fixed-size buttons. Long
            // text is ellipsized instead of pushing the buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Lumora",
                    color = Pp.text,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitle,
                    color = Pp.teal,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The link buttons sit in their own row with a 6dp gap, tighter than the 10dp gap used
            // between the header's main blocks.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Compose's linear gradient resolves infinite coordinates to the drawing area's
                // size. So this gradient runs from the bottom-left corner to the top-right corner
                // of the 36dp button, whatever size it ends up.
                GlossyButton(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color(0xFFFEDA75), Color(0xFFFA7E1E), Color(0xFFD62976),
                            Color(0xFF962FBF), Color(0xFF4F5BD5),
                        ),
                        start = Offset(0f, Float.POSITIVE_INFINITY),
                        end = Offset(Float.POSITIVE_INFINITY, 0f),
                    ),
                    text = "Instagram",
                    onClick = { uriHandler.openUri("https://www.instagram.com/lumora/") },
                    content = {
                        Box(
                            modifier = Modifier
                                .size(18.dp)
                                .border(2.dp, Color.White, RoundedCornerShape(5.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // An 18dp rounded square with a centred 7dp ring forms the glyph,
                            // built from borders alone, with no image asset.
                            Box(Modifier.size(7.dp).border(2.dp, Color.White, CircleShape))
                        }
                    },
                )
                // Color.Unspecified turns off Icon tinting, so the three fills built into the
                // vector keep their own colours.
                GlossyButton(
                    brush = SolidColor(Color.Black),
                    text = "TikTok",
                    onClick = { uriHandler.openUri("https://www.tiktok.com/@lumora") },
                    content = {
                        Icon(TikTokColor, null, Modifier.size(22.dp), tint = Color.Unspecified)
                    },
                )
                GlossyButton(
                    brush = SolidColor(Color(0xFFFF0000)),
                    text = "YouTube",
                    onClick = { uriHandler.openUri("https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID") },
                    content = {
                        Icon(YouTubePlay, null, Modifier.size(22.dp), tint = Color.White)
                    },
                )
            }
            // The click lambda checks isRefreshing itself, so a tap during a refresh does nothing
            // even though the button stays clickable and keeps its ripple.
            GlossyButton(
                brush = SolidColor(Pp.indigoSoft),
                text = L.refresh,
                onClick = { if (!isRefreshing) onRefresh() },
                content = {
                    if (isRefreshing) {
                        // The 18dp spinner replaces the 24dp icon only while isRefreshing is true.
                        // The button keeps its 36dp size either way.
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.5.dp,
                        )
                    } else {
                        Icon(Icons.Default.Refresh, null, Modifier.size(24.dp), tint = Color.White)
                    }
                },
            )
        }
        HorizontalDivider(color = Pp.line)
    }
}

/** Small square header button: brush fill with a gloss over the top half,
 *  a bright top sheen, a dark bottom edge and a drop shadow. */
@Composable
private fun GlossyButton(
    brush: Brush,
    text: String,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // One shape is shared by the shadow and the clip so their outlines match.
    val shape = RoundedCornerShape(10.dp)
    // The order of modifiers matters here. The clip comes before the background and drawBehind, so
    // the fill and all three overlays are cut to the rounded corners. drawBehind comes after the
    // background, so the overlays paint over the brush but under content(). The semantics
    // description carries the button's text, because the visible content is an icon with a null
    // description.
    Box(
        modifier = Modifier
            .size(36.dp)
            .shadow(3.dp, shape)
            .clip(shape)
            .background(brush)
            .drawBehind {
                // gloss over the top half
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to Color.White.copy(alpha = 0.38f),
                        1f to Color.White.copy(alpha = 0.04f),
                        endY = size.height / 2f,
                    ),
                    size = Size(size.width, size.height / 2f),
                )
                // bright top sheen
                drawRect(
                    Color.White.copy(alpha = 0.35f),
                    size = Size(size.width, 2.dp.toPx()),
                )
                // dark band along the bottom edge
                val edge = 3.dp.toPx()
                // The band is the bottom 3dp of the button; on a 36dp button it spans 33dp to
                // 36dp. It fades from transparent at its top to 28% black at the very bottom edge.
                // Earlier, the gloss covered the top 18dp, fading from 38% to 4% white.
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.28f)),
                        startY = size.height - edge, endY = size.height,
                    ),
                    topLeft = Offset(0f, size.height - edge),
                    size = Size(size.width, edge),
                )
            }
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = text },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * Tab that joins the panel below it when selected: the selected tab loses its
 * bottom corners, draws outward corner fillets on its inner sides and grows by
 * [stamp]. Unselected tabs are faded and followed by a [stamp]-high spacer.
 */
@Composable
fun JoinedTab(
    selected: Boolean,
    first: Boolean,
    last: Boolean,
    selectedColor: Color,
    unselectedColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 16.dp,
    stamp: Dp = 10.dp,
    contentPadding: PaddingValues = PaddingValues(8.dp),
    selectedExtraHeight: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // Only the top corners stay rounded when selected, so the tab's bottom edge is flat where it
    // meets the panel.
    val shape = if (selected) {
        RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
    } else {
        RoundedCornerShape(cornerRadius)
    }
    // The join modifier comes before the clip in the Box chain. That means the fillets, drawn at
    // negative x or past the tab's width, are not cut away by the tab's own shape.
    val join = if (selected) Modifier.drawBehind {
        drawJoinCorners(selectedColor, first, last)
    } else Modifier.alpha(0.8f)

    Column(modifier = modifier) {
        // The heights balance out between states. With FolderTabs' values (extra height 56dp,
        // stamp 10dp), a selected box has a 66dp minimum. An unselected one has 56dp plus the 10dp
        // spacer below it, also 66dp. So the row keeps one height, and only the selected tab's
        // colour reaches down to the panel. The extra bottom padding on the selected tab keeps its
        // content level with unselected content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(join)
                .clip(shape)
                .background(if (selected) selectedColor else unselectedColor)
                .selectable(selected = selected, role = Role.Tab, onClick = onClick)
                .heightIn(min = if (selected) selectedExtraHeight + stamp else selectedExtraHeight)
                .padding(contentPadding)
                .padding(bottom = if (selected) stamp else 0.dp),
            contentAlignment = Alignment.Center,
        ) { content() }
        // The spacer stands in for the stamp height, which an unselected tab leaves uncoloured, so
        // the gap above the panel shows between unselected tabs and the panel.
        if (!selected) {
            Spacer(Modifier.height(stamp))
        }
    }
}

/** Paints concave 12dp fillets at the bottom outside corners (left unless
 *  [first], right unless [last]) so the tab flows into the panel below. */
private fun DrawScope.drawJoinCorners(color: Color, first: Boolean, last: Boolean) {
    // The fillet radius is a fixed 12dp, independent of the tab's cornerRadius parameter.
    val r = 12.dp.toPx()
    val w = size.width; val h = size.height
    // The left fillet lies outside the tab. The path runs from (0, h−r) down to (0, h), then left
    // to (−r, h). It then arcs around the centre (−r, h−r) from 90° (the point (−r, h)) back by
    // 90° to 0° (the point (0, h−r)). The filled area is the concave wedge between the tab's edge
    // and that arc.
    if (!first) {
        val corner = Path().apply {
            moveTo(0f, h - r)
            lineTo(0f, h)
            lineTo(-r, h)
            arcTo(Rect(-2f * r, h - 2f * r, 0f, h), 90f, -90f, false)
            close()
        }
        drawPath(corner, color)
    }
    // This mirrors the left fillet. The arc's bounding rectangle is centred at (w+r, h−r), and the
    // sweep goes from 90° at (w+r, h) forward to 180° at (w, h−r), closing against the tab's right
    // edge.
    if (!last) {
        val corner = Path().apply {
            moveTo(w, h - r)
            lineTo(w, h)
            lineTo(w + r, h)
            arcTo(Rect(w, h - 2f * r, 2f * r + w, h), 90f, 90f, false)
            close()
        }
        drawPath(corner, color)
    }
}

/** Panel shape under [FolderTabs]: the top corner below a selected edge tab
 *  is square so the tab joins it; all other corners use [radius]. */
fun panelShape(count: Int, selected: Int, radius: Dp): RoundedCornerShape {
    // The square corners apply only when there is more than one tab. For example, with count 3 and
    // selected 2, last is true and topEnd becomes 0. With selected 1, or with a single tab, all
    // four corners use the radius. An out-of-range index also leaves every corner rounded.
    val first = count > 1 && selected == 0
    val last = count > 1 && selected == count - 1
    return RoundedCornerShape(
        topStart = if (first) 0.dp else radius,
        topEnd = if (last) 0.dp else radius,
        bottomEnd = radius,
        bottomStart = radius,
    )
}

/** Equal-width joined tabs above one panel whose shape follows the
 *  selection (see [panelShape]). */
@Composable
fun FolderTabs(
    count: Int,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    tabMinHeight: Dp = 56.dp,
    tab: @Composable RowScope.(Int) -> Unit,
    panel: @Composable ColumnScope.() -> Unit,
) {
    // The tab row sits directly on top of the panel with no spacing, so the stamp height of a
    // selected tab touches the panel's top edge.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Top alignment keeps every tab starting on the same line. The 12dp gap equals the
        // fillets' 12dp radius, so a fillet fills the lower corner of the gap next to the selected
        // tab.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every tab gets weight 1f, so all tabs share the row's width equally after the gaps.
            // The index i is captured in each click lambda and passed to onSelect.
            for (i in 0 until count) {
                val selected = i == selectedIndex
                // tabMinHeight is passed as selectedExtraHeight, so it sets the minimum height of
                // unselected tabs too. Selected tabs get that minimum plus the 10dp stamp.
                JoinedTab(
                    selected = selected,
                    first = i == 0,
                    last = i == count - 1,
                    selectedColor = Pp.mint,
                    unselectedColor = Pp.tabOff,
                    onClick = { onSelect(i) },
                    modifier = Modifier.weight(1f),
                    stamp = 10.dp,
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
                    selectedExtraHeight = tabMinHeight,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) { tab(i) }
                }
            }
        }
        // The panel uses the same colour value as the selected tab and takes its corners from
        // panelShape. When an edge tab is selected, the panel's square corner lines up with that
        // tab's flat outer edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(panelShape(count, selectedIndex, 18.dp))
                .background(Pp.mint)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            panel()
        }
    }
}

// ──────────────────────────── portal primitives ───────────────────────────────

/** White rounded card with a soft shadow. Optional [onClick] makes it
 *  tappable (clipped first so the ripple stays inside the card). */
@Composable
fun PpCard(
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(16.dp),
    gap: Dp = 10.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape is shared by the shadow and the clip so they outline the same rounded rectangle.
    val shape = RoundedCornerShape(16.dp)
    // The padding comes after clickable, so the whole card, padding included, is the touch target.
    // Without onClick the chain adds no click handling at all.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(5.dp, shape, ambientColor = Color(0x33101828), spotColor = Color(0x33101828))
            .clip(shape)
            .background(Color.White)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

/** Centered muted note in a white rounded card. */
@Composable
fun PpNote(text: String) {
    // Unlike PpCard this has no shadow. Clipping before the background gives the rounded white
    // box, and the padding insets the text inside it.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        color = Pp.muted,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}

/** Spinner with a muted caption in a white rounded card, while a portal list loads. */
@Composable
fun PpLoading(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Pp.teal, strokeWidth = 2.dp)
        Text(text, color = Pp.muted, fontSize = 14.sp)
    }
}

/** Bold [title] over a muted [text], centred in a white rounded card. */
@Composable
fun PpEmpty(title: String, text: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(title, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        Text(text, color = Pp.muted, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/** Small rounded single-line label with its own text and background colors. */
@Composable
fun PpPill(
    text: String,
    color: Color,
    background: Color,
    fontSize: Int = 12,
    modifier: Modifier = Modifier,
) {
    // maxLines is 1 with the default overflow, so text that is too long is cut off rather than
    // ellipsized. The caller's modifier comes first, so any size it sets includes the pill's
    // padding.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        color = color,
        fontSize = fontSize.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

/** Amount pill: teal on mint when [positive], red otherwise. */
@Composable
fun PpAmount(text: String, positive: Boolean) {
    // This uses 13sp, one step larger than PpPill's 12sp default.
    PpPill(
        text = text,
        color = if (positive) Pp.teal else Pp.red,
        background = if (positive) Pp.mintSoft else Pp.redBg,
        fontSize = 13,
    )
}

/** Screen section title. */
@Composable
fun PpScreenTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
        color = Pp.text,
        fontSize = 20.sp,
        fontWeight = FontWeight.ExtraBold,
    )
}

/** Monospace label. */
@Composable
fun PpMono(text: String, color: Color = Pp.muted, fontSize: Int = 12) {
    Text(
        text = text,
        color = color,
        fontSize = fontSize.sp,
        fontFamily = FontFamily.Monospace,
    )
}

/** Portal button, filled or outlined, with an optional leading icon or a
 *  spinner while [loading]; disabled while loading. */
@Composable
fun PpButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    outlined: Boolean = false,
    enabled: Boolean = true,
    loading: Boolean = false,
    height: Dp = 46.dp,
    icon: ImageVector? = null,
    color: Color = Pp.teal,
) {
    // One 12dp rounded shape is used for both the filled and the outlined variant.
    val shape = RoundedCornerShape(12.dp)
    // The body is shared by both button variants. As a RowScope lambda, its spinner or icon,
    // spacer and text are laid out horizontally inside the button.
    val body: @Composable RowScope.() -> Unit = {
        if (loading) {
            // An outlined button has a white container, so its spinner takes the accent colour. A
            // filled button's container is the accent colour, so its spinner is white.
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = if (outlined) color else Color.White,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        } else if (icon != null) {
            // There is no tint argument, so the icon follows the content colour the button
            // provides: the accent colour when outlined, white when filled.
            Icon(icon, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = text,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    if (outlined) {
        // The button is disabled while loading is true, but the border colour checks only enabled.
        // A loading button that is otherwise enabled keeps its full-strength border.
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(height),
            enabled = enabled && !loading,
            shape = shape,
            border = BorderStroke(1.5.dp, if (enabled) color else color.copy(alpha = 0.4f)),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = Color.White,
                contentColor = color,
            ),
            content = body,
        )
    } else {
        Button(
            onClick = onClick,
            modifier = modifier.height(height),
            enabled = enabled && !loading,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = color,
                contentColor = Color.White,
            ),
            content = body,
        )
    }
}

/** Gradient identity panel: badge pill and name, then [content]. */
@Composable
fun PortalIdPanel(
    badge: String,
    name: String,
    modifier: Modifier = Modifier,
    nameSize: Int = 22,
    shape: Shape = RoundedCornerShape(20.dp),
    content: @Composable ColumnScope.() -> Unit = portalUiColumnContent,
) {
    // The caller's modifier is applied first, then the panel fills the width, is clipped to the
    // shape, and gets the gradient background and padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Pp.profileGradient)
            .padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is always drawn before the caller's content, and the 10dp spacing applies
        // between them too.
        PortalIdTitle(badge, name, nameSize)
        content()
    }
}

/** Badge pill and large name of [PortalIdPanel]; a blank [name] hides the
 *  name line. */
@Composable
fun PortalIdTitle(badge: String, name: String, nameSize: Int = 22) {
    // RoundedCornerShape(50) means 50 percent corners, so the badge is a full pill whatever its
    // text length.
    Text(
        text = badge,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = 0.18f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.7.sp,
    )
    if (name.isNotBlank()) {
        // The line height scales with the font. At the default 22sp it is 27.5sp.
        Text(
            text = name,
            color = Color.White,
            fontSize = nameSize.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = (nameSize * 1.25f).sp,
        )
    }
}

/** Circular avatar: the profile photo, or the name's initial when there's none. */
@Composable
fun PortalAvatar(
    name: String,
    url: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    fill: Color? = null,
) {
    // Surrounding spaces are trimmed, and the first character is uppercased into a String. For
    // example, " anna" gives "A", while an empty or blank name gives "?".
    val initial = name.trim().firstOrNull()?.uppercase() ?: "?"
    // With no fill colour, the avatar is a white circle with a 2dp ring and the initial in the
    // same colour as the ring. With a fill, the ring is dropped and the initial is white.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(fill ?: Color.White)
            .then(
                if (fill == null) Modifier.border(2.dp, Pp.teal, CircleShape)
                else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The remote image is used only when isRealImage(url) returns true; otherwise the initial
        // is shown.
        if (isRealImage(url)) {
            DzRemoteImage(url, modifier = Modifier.fillMaxSize().clip(CircleShape))
        } else {
            // The initial scales with the avatar. A 40dp avatar gets a 17.6sp letter.
            Text(
                text = initial,
                color = if (fill == null) Pp.teal else Color.White,
                fontSize = (size.value * 0.44f).sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

/** Red count badge; nothing is shown for a count of zero or less. */
@Composable
fun PortalBadge(count: Int, modifier: Modifier = Modifier) {
    // Zero or negative counts return before anything is composed, so the badge takes no space at
    // all.
    if (count <= 0) return
    // The 20dp minimum keeps a one-digit badge circular. Longer text widens it, with 5dp of
    // padding on each side.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
            .border(2.dp, Color.White, CircleShape)
            .clip(CircleShape)
            .background(Pp.red)
            .padding(horizontal = 5.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Counts above 99 collapse to "99+". For example, 100 shows "99+" and 99 shows "99".
        Text(
            text = if (count > 99) "99+" else count.toString(),
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Palette color for an index; the index wraps around, negatives included. */
fun portalColor(index: Int): Color {
    val palette = Pp.kids
    // Kotlin's % keeps the sign of the dividend, so adding the size and taking the remainder again
    // maps every index into range. With 5 colours, −1 gives −1 + 5 = 4, and 7 gives 2.
    return palette[((index % palette.size) + palette.size) % palette.size]
}
