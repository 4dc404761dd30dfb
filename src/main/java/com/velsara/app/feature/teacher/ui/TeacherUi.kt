/*
 * Renders the teacher's class picker, a letter avatar and display strings for groups and upcoming
 * lessons. GroupGrid splits the groups into rows of three selectable cards and reports the tapped
 * classId through onSelect. The caller owns selectedClassId and must pass the new value back for
 * the highlight to move. The text helpers build their lines from DTO fields, taking localized
 * words from L and date arithmetic from DzDates.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PortalBadge
import com.velsara.app.core.ui.portal.portalColor
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import com.velsara.app.feature.teacher.data.TeacherNextLessonDto

/**
 * Class selector: compact chips laid out in rows of three.
 * Selected chip is gradient, others are white with a border.
 */
@Composable
fun GroupGrid(
    groups: List<TeacherGroupDto>,
    selectedClassId: Int?,
    onSelect: (Int) -> Unit,
    showBadges: Boolean,
    cardMinHeight: Dp = 96.dp,
) {
    // 3 columns. Last row shows empty slots matching the column width.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(3) yields rows of up to three groups, so 7 groups give rows of 3, 3 and 1. An
        // empty list renders an empty Column.
        groups.chunked(3).forEach { rowGroups ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                rowGroups.forEach { g ->
                    val selected = g.classId == selectedClassId
                    val shape = RoundedCornerShape(16.dp)
                    // weight(1f) gives each card an equal share of the row width after spacing.
                    // The Box lets the badge overlay the card's corner.
                    Box(Modifier.weight(1f)) {
                        // Modifier order matters here. Shadow comes before clip so the shadow is
                        // not clipped away. Selectable follows clip so its ripple stays inside the
                        // rounded shape. Padding comes last so it only insets the content.
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = cardMinHeight)
                                .shadow(if (selected) 8.dp else 3.dp, shape)
                                .clip(shape)
                                .background(if (selected) Pp.profileGradient else androidx.compose.ui.graphics.SolidColor(Color.White))
                                .then(if (selected) Modifier else Modifier.border(1.5.dp, Pp.line, shape))
                                .selectable(selected = selected, onClick = { onSelect(g.classId) }, role = Role.RadioButton)
                                .padding(horizontal = 6.dp, vertical = 10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterVertically),
                        ) {
                            androidx.compose.material3.Icon(
                                imageVector = Icons.Outlined.Groups, contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                tint = if (selected) Color.White else Pp.teal,
                            )
                            // The name is limited to one line with an ellipsis, so a long name
                            // cannot wrap; heightIn sets only a minimum height.
                            Text(g.name, color = if (selected) Color.White else Pp.text, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                                overflow = TextOverflow.Ellipsis, maxLines = 1)
                            Text(L.studentsN(g.studentsCount), color = if (selected) Color(0xFFE6FFF6) else Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                maxLines = 1)
                        }
                        if (showBadges) {
                            // The badge is a later child of the Box, so it is drawn on top of the
                            // card, anchored to the top-end corner.
                            PortalBadge(g.pendingHomework, Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 4.dp))
                        }
                    }
                }
                // Fill remaining slots in the last row so widths stay equal
                repeat(3 - rowGroups.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Initial-letter avatar: circle filled with portalColor(seed) + letter. */
@Composable
fun Initial(name: String, seed: Int, size: Dp = 30.dp) {
    // The circle's fill comes from portalColor(seed), so the same seed always gives the same
    // colour.
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(portalColor(seed)),
        contentAlignment = Alignment.Center,
    ) {
        // Surrounding whitespace is trimmed first, and a blank name shows "?". The font size is
        // 43% of the diameter, so the default 30.dp gives 12.9sp.
        Text(
            name.trim().firstOrNull()?.toString()?.uppercase() ?: "?",
            color = Color.White, fontSize = (size.value * 0.43f).sp, fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * Lesson-days summary: "Dushanba, Seshanba · time".
 * Only the lesson days, without specific dates.
 */
fun TeacherGroupDto.daysText(): String =
    listOfNotNull(days.joinToString(", ") { L.weekdayShort(it) }.ifBlank { null }, time).joinToString(" · ")

/** Human next-lesson line: "11-A_S1 · Bugun 09:50 · 6-xona" (or "Ertaga / Dushanba …"). */
fun TeacherNextLessonDto.text(): String {
    // The isToday flag is checked first. Next, the parsed date is compared with today plus one
    // day. Otherwise the label is the short weekday plus the first five characters of formatDmy,
    // falling back to the raw date string.
    val day = when {
        isToday -> L.todayWord
        // If parsing fails, null never equals tomorrow, so control falls to the else branch, which
        // prints the raw date.
        DzDates.parse(date) == DzDates.plusDays(DzDates.today(), 1) -> L.tomorrowWord
        else -> DzDates.parse(date)?.let { L.weekdayShort(it.dayOfWeek.ordinal + 1) + " " + DzDates.formatDmy(it).take(5) }
            ?: date
    }
    // A null className is dropped, and a null or blank room is omitted. For example, class 11-A
    // today at 09:50 in room 6 joins as class · today-word 09:50 · room label.
    return listOfNotNull(className, "$day $time", room?.takeIf { it.isNotBlank() }?.let { L.roomWord(it) })
        .joinToString(" · ")
}

/**
 * Adding one to the ordinal maps Monday to 1 and Sunday to 7, the same numbering passed to
 * L.weekdayShort.
 */
fun todayIsoDay(): Int = DzDates.today().dayOfWeek.ordinal + 1 // 1..7
