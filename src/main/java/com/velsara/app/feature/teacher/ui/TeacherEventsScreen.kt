/*
 * Renders the teacher's events screen as two folder tabs inside a refreshable portal frame: a list
 * of events and a summer camp panel. Both tabs read loadable data from the shared
 * TeacherPortalStore, and a LaunchedEffect keyed on the selected tab asks the store to load only
 * the tab being shown. Every action goes through store.run with a string key, and the matching
 * button shows as loading while that key is in store.busy. When the action completes, the affected
 * loadable is reloaded. Dialog state for the poster viewer and the notify confirmation lives in
 * the screen, and both dialogs are drawn after the frame.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalCampHero
import com.velsara.app.core.ui.portal.PortalEventCard
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.PortalPosterDialog
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.PpPill
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.teacher.data.TeacherCampDto
import com.velsara.app.feature.teacher.data.TeacherEventDto
import com.velsara.app.feature.teacher.data.TeacherEventStudentDto
import com.velsara.app.feature.teacher.data.TeacherEventsDto
import kotlin.math.abs

/** Teacher events screen: folder tabs for the events list and the summer camp. */
@Composable
fun TeacherEventsScreen(store: TeacherPortalStore) {
    // Every localized getter below, such as title(tk) and location(tk), gets this flag, so all
    // event and camp text uses one language choice per composition.
    val tk = L.isTurkmen
    // The tab choice uses rememberSaveable, so it survives configuration changes. The poster and
    // notify dialogs use plain remember, so an open dialog is dropped when the activity is
    // recreated.
    var camp by rememberSaveable { mutableStateOf(false) }
    var poster by remember { mutableStateOf<String?>(null) }
    var notifyEvent by remember { mutableStateOf<TeacherEventDto?>(null) }

    // Data loads lazily: only the active tab is fetched.
    LaunchedEffect(camp) { if (camp) store.camp.ensure() else store.events.ensure() }

    // The frame's refresh indicator and pull action come from store-level state, not from the
    // active tab's loadable.
    PortalFrame(isRefreshing = store.refreshing, onRefresh = { store.refreshAll() }, subtitle = L.teacherPanel) {
        // The single lazy item keyed "tabs" holds both tab bodies, and only one of them is
        // composed at a time.
        item("tabs") {
            // Maps the boolean to a tab index (camp true gives 1). onSelect sets camp only when
            // index 1 is chosen, so any other index, here only 0, shows events.
            FolderTabs(count = 2, selectedIndex = if (camp) 1 else 0, onSelect = { camp = it == 1 },
                tab = { i -> Text(if (i == 0) L.events else L.parentSummerCamp) }) {
                if (!camp) {
                    // The content lambda receives the loaded events payload d. LoadableContent
                    // takes care of the states before loading finishes.
                    LoadableContent(store.events, 200.dp) { d ->
                        if (d.items.isEmpty()) PpNote(L.noEvents)
                        // The empty note and the loop both run. With no items the loop draws
                        // nothing, so only the note appears.
                        d.items.forEachIndexed { index, ev ->
                            PortalEventCard(ev.title(tk), ev.isPast, ev.eventDate, ev.location(tk),
                                ev.description(tk), ev.imageUrl, index,
                                onPosterClick = { url -> poster = url }) {
                                // The whole payload d is passed, not just the event, because
                                // award, fine and dcoinEnabled are payload-wide settings.
                                MyStudentsBlock(store, d, ev)
                                // Notify groups: upcoming events only.
                                if (!ev.isPast) {
                                    // A notice counts as sent once noticeSentAt is non-null. A
                                    // null recipient count is shown as 0, so a sent notice with no
                                    // count reads notifyGroupsDone(0).
                                    val sent = ev.noticeSentAt != null
                                    // Clicking only stores ev to open the confirmation dialog, and
                                    // the send happens in the dialog's onConfirm. The loading key
                                    // "notify:<id>" (event 7 gives "notify:7") is the same key the
                                    // dialog passes to store.run.
                                    PpButton(
                                        text = if (sent) L.notifyGroupsDone(ev.noticeRecipients ?: 0) else L.notifyGroups,
                                        onClick = { notifyEvent = ev },
                                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                                        outlined = !sent, enabled = !sent,
                                        loading = "notify:${ev.id}" in store.busy,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // The camp loadable is separate from events and is only ensured once the camp
                    // tab has been selected.
                    LoadableContent(store.camp, 200.dp) { c ->
                        PortalCampHero(c.badge(tk).ifBlank { L.parentSummerCamp },
                            c.year, c.title(tk).ifBlank { L.parentSummerCamp }, c.text(tk)) {
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top) {
                                // Both stat tiles take weight 1f, so they split the row evenly
                                // whatever their text length.
                                CampStat(c.myStudentsBooked.toString(),
                                    L.studentsBookedCamp, Modifier.weight(1f))
                                // If known() returns null for campStart, an em dash is shown
                                // instead of an empty tile.
                                CampStat(c.campStart.known() ?: "—",
                                    L.campStarts, Modifier.weight(1f))
                            }
                            // Both the label and the solid style follow c.registered. After the
                            // "camp" action, the camp loadable is reloaded so the button reflects
                            // the new registration state.
                            PpButton(
                                if (c.registered) L.campJoinedAsTeacher else L.campJoinAsTeacher,
                                onClick = { store.run("camp", { toggleCampRegistration(c, store) }) { store.camp.reload() } },
                                modifier = Modifier.fillMaxWidth(), outlined = !c.registered, loading = "camp" in store.busy,
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown while notifyEvent is non-null. onConfirm clears it before starting the
    // request, so the dialog closes at once and the event's button carries the loading state.
    notifyEvent?.let { ev ->
        DzConfirmDialog(
            title = L.notifyGroups,
            text = ev.title(tk) + "\n\n" + L.notifyGroupsConfirm,
            confirmText = L.send, cancelText = L.cancel,
            onConfirm = { notifyEvent = null
                store.run("notify:${ev.id}", { notifyGroups(store, ev) }) { store.events.reload() } },
            onDismiss = { notifyEvent = null })
    }
    // poster is set by a card's onPosterClick and reset to null when the viewer closes.
    poster?.let { url -> PortalPosterDialog(url) { poster = null } }
}

/**
 * The caller's modifier comes first in the chain, so the weight from the Row applies before clip,
 * background and padding.
 */
@Composable private fun CampStat(value: String, label: String, modifier: Modifier) {
    Column(modifier
        .clip(RoundedCornerShape(14.dp))
        .background(Pp.MintSoft)
        .padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(value, color = Pp.Teal, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Pp.TextSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** My registered students for an event, with attendance marking and D-coin actions. */
@Composable
private fun MyStudentsBlock(
    store: TeacherPortalStore,
    data: TeacherEventsDto,
    ev: TeacherEventDto,
) {
    // Expanded by default when the teacher can mark attendance.
    var open by remember(ev.id) { mutableStateOf(ev.canMark && ev.myStudents.isNotEmpty()) }
    // Formatted once per block and reused by the per-student buttons and the bulk button label.
    val award = DzNum.fmt(data.award); val fine = DzNum.fmt(data.fine)
    Column(Modifier.fillMaxWidth().padding(top = 6.dp)
        .clip(RoundedCornerShape(14.dp)).background(Pp.Bg)) {
        // The header toggles the list only when the teacher has students for this event. With
        // none, it is a static summary.
        Row(
            Modifier.fillMaxWidth()
                .clickable(enabled = ev.myStudents.isNotEmpty()) { open = !open }
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Count badge of my registered students.
            Box(Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Pp.Teal),
                contentAlignment = Alignment.Center) {
                // The badge counts only this teacher's students. The text below shows
                // totalRegistered, the event's overall count.
                Text(ev.myStudents.size.toString(), color = Color.White,
                    fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            }
            Column(Modifier.weight(1f)) {
                Text(L.myStudentsRegistered, color = Pp.Text,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(L.totalRegistered(ev.totalRegistered),
                    color = Pp.Muted, fontSize = 12.sp)
            }
            // The arrow is drawn only when there is something to expand, matching the clickable
            // condition.
            if (ev.myStudents.isNotEmpty()) Icon(
                if (open) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                null, tint = Pp.Muted)
        }
        // myStudents is checked again because open is remembered per event id. A reload that
        // empties the list keeps open true, and this check stops an empty, header-only section
        // from showing.
        if (open && ev.myStudents.isNotEmpty()) {
            // Header: who marked attendance and how many came or missed.
            val marked = ev.myStudents.count { it.attended == true }
            // Students still unmarked (null) are counted in neither number. For [true, false,
            // null], marked is 1 and missed is 1.
            val missed = ev.myStudents.count { it.attended == false }
            // Names for which known() returns null are dropped, and distinct() collapses repeats.
            // Ten students marked by the same teacher list that name once.
            val markers = ev.myStudents.mapNotNull { it.markedBy.known() }.distinct()
            Text(
                when {
                    // The branch order matters: when canMark is false, the after-event notice wins
                    // even if markers already exist.
                    !ev.canMark -> L.attendanceAfterEvent
                    markers.isNotEmpty() -> L.attendanceMarkedBy(
                        markers.joinToString(", "), marked, missed)
                    else -> L.markAttendanceHint
                },
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Pp.IndigoBg).padding(horizontal = 10.dp, vertical = 8.dp),
                color = Pp.Indigo, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            )
            ev.myStudents.forEach { s ->
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Pp.Bg).padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Initial avatar
                    Initial(s.name, s.studentId, 32.dp)
                    Column(Modifier.weight(1f)) {
                        Text(s.name, color = Pp.Text, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Maps the three-state attended value to a short label and a color, with
                        // null meaning registered but not yet marked.
                        val (statusLabel, statusColor) = when (s.attended) {
                            true -> L.cameShort to Pp.Teal
                            false -> L.missedShort to Pp.Red
                            null -> L.regShort to Pp.Muted
                        }
                        // If known() returns null for the class name, it is omitted and the line
                        // shows only the status, for example "came" instead of "came · 5A".
                        Text(
                            listOfNotNull(statusLabel, s.className.known()).joinToString(" · "),
                            color = statusColor, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                    // Each student's base key is "ev:<eventId>:<studentId>". Attendance appends
                    // ":y" or ":n", while the coin action uses the bare key. Event 3 and student
                    // 12 give "ev:3:12:y" for the came button.
                    val key = "ev:${ev.id}:${s.studentId}"
                    // Branch order decides the controls. dcoinDone is checked before attended ==
                    // null, so a student whose coins are applied always gets the badge. A student
                    // who is marked, not yet paid, while coins are disabled matches no branch and
                    // shows nothing.
                    when {
                        // Nothing to do unless the teacher can mark; applied coins show as a read-only badge.
                        !ev.canMark -> Unit
                        s.dcoinDone -> {
                            // A null amount counts as 0 and gets "+". A negative amount gets a
                            // minus sign and is printed through abs, so -5.0 shows "✓ −" followed
                            // by the formatted 5 and "DC", not a doubled sign.
                            val coinSign = if ((s.dcoinAmount ?: 0.0) < 0) "−" else "+"
                            PpPill(
                                text = "✓ $coinSign${DzNum.fmt(abs(s.dcoinAmount ?: 0.0))} DC",
                                color = if ((s.dcoinAmount ?: 0.0) < 0) Pp.Red else Pp.Teal,
                                background = if ((s.dcoinAmount ?: 0.0) < 0) Pp.RedBg else Pp.MintSoft,
                                13,
                            )
                        }
                        // Step 1: mark attendance.
                        s.attended == null -> Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top) {
                            // The came and missed buttons each have their own key, so only the
                            // pressed one shows loading.
                            PpButton(
                                L.cameShort,
                                onClick = { store.run("$key:y", { markAttendancePresent(store, ev, s) }) { store.events.reload() } },
                                loading = "$key:y" in store.busy, height = 36.dp,
                            )
                            PpButton(
                                L.missedShort,
                                onClick = { store.run("$key:n", { markAttendanceAbsent(store, ev, s) }) { store.events.reload() } },
                                loading = "$key:n" in store.busy,
                                color = Pp.Red,
                                height = 36.dp,
                            )
                        }
                        // Step 2: apply the D-coin award or fine.
                        data.dcoinEnabled -> PpButton(
                            text = if (s.attended == true) "+$award DC" else "−$fine DC",
                            onClick = { store.run(key, { giveDcoinToStudent(store, ev, s) }) { store.events.reload() } },
                            loading = key in store.busy, height = 36.dp,
                            color = if (s.attended == true) Pp.Teal else Pp.Red,
                        )
                    }
                }
            }
            // Bulk action: apply D-coins to every marked student still waiting for them.
            val unmarked = ev.myStudents.filter { it.attended != null && !it.dcoinDone }
            // The bulk button appears only when the teacher can mark, coins are enabled and at
            // least one student has attendance set. unmarked holds marked students whose coins are
            // not done. For [true and done, false and not done], it holds one student.
            if (ev.canMark && data.dcoinEnabled && ev.myStudents.any { it.attended != null }) {
                // When unmarked is empty, the button switches to the solid teal done state and its
                // click does nothing.
                PpButton(
                    if (unmarked.isNotEmpty()) L.dcoinForAll(award, fine) else L.dcoinForAllDone,
                    onClick = {
                        if (unmarked.isNotEmpty()) {
                            // Uses the event-level key "ev:<id>:all", separate from every
                            // per-student key.
                            store.run("ev:${ev.id}:all", { giveDcoinToAllStudents(store, ev) }) { store.events.reload() }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    outlined = !unmarked.isEmpty(), loading = "ev:${ev.id}:all" in store.busy,
                    color = if (unmarked.isNotEmpty()) Pp.Amber else Pp.Teal,
                )
            }
        }
    }
}
