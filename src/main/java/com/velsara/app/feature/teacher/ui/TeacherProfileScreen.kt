/*
 * Renders the teacher's profile page as a keyed list inside PortalFrame. The list holds a title,
 * an account card, a weekly lesson schedule, language and link cards, and a logout button. Data
 * comes from store.home, whose load is requested when the screen enters composition; the signed-in
 * session supplies the name and avatar while home is still null. ScheduleCard turns the home DTO's
 * groups into one row per weekday that has lessons, highlighting today and the next lesson.
 * Navigation goes out through the callbacks, and the reports link appears only when its callback
 * is non-null.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Class
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.portal.PortalAccountCard
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.PortalLanguageCard
import com.velsara.app.core.ui.portal.PortalLink
import com.velsara.app.core.ui.portal.PortalLinksCard
import com.velsara.app.core.ui.portal.PortalLogoutButton
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.ui.portal.portalColor
import com.velsara.app.core.update.AppUpdateController
import com.velsara.app.feature.teacher.data.TeacherHomeDto

// ════════════════════════════════════════════════════════════════════════════
//  PROFIL — Hisob kartasi + 7 kunlik dars jadvali (ro'yxatdan dars soatlari)
//  + til + havolalar kartasi + Chiqish.
// ════════════════════════════════════════════════════════════════════════════
@Composable
fun TeacherProfileScreen(
    store: TeacherPortalStore,
    sessionRepo: SessionRepository,
    updateController: AppUpdateController,
    onChangePassword: () -> Unit,
    onOpenClasses: () -> Unit,
    onOpenReports: (() -> Unit)?,
) {
    // A Unit key makes ensure() run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.home.ensure() }
    // collectAsState recomposes the screen whenever the session user changes; the user may be
    // null.
    val session by sessionRepo.user.collectAsState()
    // home is null until loaded, so every use below guards it with safe calls or a null check.
    val home = store.home.value

    // The name falls back from the DTO teacher name to the session name, each filtered through
    // known(), and then to the role label, so the card never receives null.
    val name = home?.teacher?.name.known() ?: session?.name.known() ?: L.roleTeacher

    // The frame gets the refreshing flag and refreshAll. Every item has a stable key, so the other
    // items keep their identity when the schedule item appears or disappears.
    PortalFrame(store.refreshing, store::refreshAll, L.teacherPanel) {
        item(key = "title") {
            Text(
                L.profile, color = Color.White, fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold, lineHeight = 22.sp,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
                    .background(Pp.profileGradient).padding(17.dp),
            )
        }
        // The subject line joins subjects and the comma-separated group names with " · ", dropping
        // whichever is missing. For example, subject Math with groups A and B gives "Math · A, B";
        // if both are missing, lines is empty.
        item(key = "account") {
            // Fan · guruhlar
            val subj = listOfNotNull(home?.teacher?.subjects.known(),
                home?.groups?.joinToString(", ") { it.name }?.takeIf { it.isNotBlank() })
                .joinToString(" · ")
            // Avatar priority is the store's own URL, then the DTO's URL, then the session URL.
            // The session URL is used only when it does not contain "/img/". Uploads are routed to
            // store.uploadAvatar, with progress shown from avatarUploading.
            PortalAccountCard(
                name = name,
                lines = listOfNotNull(subj.takeIf { it.isNotBlank() }),
                pills = listOfNotNull(L.roleTeacher, home?.teacher?.code.known()),
                avatar = store.avatarUrl ?: home?.teacher?.avatarUrl
                    ?: session?.avatarUrl?.takeIf { !it.contains("/img/") },
                avatarColor = portalColor(2),
                uploading = store.avatarUploading,
                onPickPhoto = store::uploadAvatar,
            )
        }
        // Darslar jadvali — faqat guruhlar bo'lsa ko'rsatiladi.
        if (home != null && home.groups.isNotEmpty()) {
            item(key = "schedule") { ScheduleCard(home) }
        }
        item(key = "language") { PortalLanguageCard() }
        // The classes link is always added, while listOfNotNull drops the reports link when
        // onOpenReports is null.
        item(key = "links") {
            PortalLinksCard(
                onChangePassword = onChangePassword,
                updateController = updateController,
                list = listOfNotNull(
                    PortalLink(Icons.Outlined.Class, L.classesFull, onOpenClasses),
                    onOpenReports?.let { PortalLink(Icons.Outlined.Assessment, L.reports, it) },
                ),
            )
        }
        // The logout button is handed the session repository itself rather than a callback.
        item(key = "logout") { PortalLogoutButton(sessionRepo) }
    }
}

/**
 * Builds a header, an optional next-lesson banner and then one row per weekday that has lessons.
 */
@Composable
private fun ScheduleCard(dto: TeacherHomeDto) {
    // today is computed once per composition and compared with the loop values 1..7. A row is
    // highlighted only on an exact match.
    val today = todayIsoDay()
    PpCard(gap = 10.dp) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.CalendarMonth, null, tint = Pp.teal, modifier = Modifier.size(20.dp))
            Text(L.mySchedule, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
        // Yaqin dars — gradient fonli qator.
        dto.nextLesson?.let { nl ->
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(Pp.profileGradient).padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Schedule, null, tint = Color.White, modifier = Modifier.size(24.dp))
                Column {
                    Text(L.nextLesson, color = Color(0xFFE6FFF6), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text(nl.text(), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                    Text(L.studentsN(nl.studentsCount), color = Color(0xFFE6FFF6), fontSize = 12.sp)
                }
            }
        }
        // 7 kunlik grid. Faqat dars bor kun (groups[].days'da) chiqadi.
        for (day in 1..7) {
            // For each day, keep groups whose days include it and whose time is set, ordered by
            // time. A group with a null time never appears on any day. For example, groups at
            // 09:00 and 08:00 on day 1 show 08:00 first.
            val groups = dto.groups
                .filter { day in it.days && it.time != null }
                .sortedBy { it.time }
            // Days without lessons are skipped, so the card may show fewer than seven rows.
            if (groups.isEmpty()) continue
            val isToday = day == today
            // Today's row gets the mint background plus a teal border added through then(); other
            // rows get neither.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isToday) Pp.mintSoft else Pp.bg)
                    .then(if (isToday) Modifier.border(1.5.dp, Pp.teal, RoundedCornerShape(14.dp)) else Modifier)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 76dp label width keeps chips aligned across rows; today's label gets "
                // · " and the today word appended.
                Text(
                    buildString { append(L.weekdayShort(day)); if (isToday) { append(" · "); append(L.todayWord) } },
                    color = if (isToday) Pp.teal else Pp.text,
                    fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.width(76.dp),
                )
                // weight(1f) gives the FlowRow the remaining row width, so chips wrap onto new
                // lines instead of overflowing.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.weight(1f)) {
                    groups.forEach { g ->
                        val isNext = isToday && dto.nextLesson?.classId == g.classId
                        // A chip is marked as the next lesson only on today's row and only when
                        // its classId equals nextLesson's classId. The same group on other days
                        // stays plain.
                        Text(
                            "${g.time} · ${g.name}", color = if (isNext) Pp.teal else Pp.text,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White)
                                .then(if (isNext) Modifier.border(1.5.dp, Pp.teal, RoundedCornerShape(10.dp)) else Modifier)
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                        )
                    }
                }
            }
        }
    }
}
