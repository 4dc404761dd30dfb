/*
 * Teacher Dcoin screen: a wallet card with the teacher's balance, then two folder tabs that switch
 * between giving or revoking coins and browsing the ledger. Every piece of data comes from the
 * shared TeacherPortalStore, and each section is loaded lazily with ensure() the first time it is
 * needed. In the give tab, the order is class, then students, then reason, then one button. Each
 * submission carries a uuid, and the same payload reuses it on a retry. After a successful call,
 * the roster, the home data and any history already in use are reloaded so the balances shown stay
 * current.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.DcoinReason
import com.velsara.app.feature.teacher.data.TeacherDcoinHistoryItemDto
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** Teacher panel for Dcoin: one screen, two folder tabs.
 *  • Give (default): students in a multi-select list → one reason → give/revoke.
 *  • History: the full ledger. */
@Composable
fun TeacherDcoinScreen(store: TeacherPortalStore) {
    // Keyed on Unit, so it runs once each time the screen enters composition. It asks for home and
    // reasons, which both tabs rely on; ensure() is used rather than reload() so data already
    // cached is not fetched again.
    LaunchedEffect(Unit) {
        store.home.ensure()
        store.reasons.ensure()
    }

    // rememberSaveable keeps the chosen tab across configuration changes and process restore. The
    // screen opens on Give because the initial value is false.
    var showHistory by rememberSaveable { mutableStateOf(false) }

    // History is fetched only when its tab is opened. The effect re-runs whenever showHistory
    // changes but does nothing when it becomes false.
    LaunchedEffect(showHistory) {
        if (showHistory) store.history.ensure()
    }

    // Pull-to-refresh is bound to store.refreshing and store.refreshAll. The body is a lazy list
    // whose stable item keys keep each section's state in place while it recomposes.
    PortalFrame(store.refreshing, store::refreshAll, L.teacherPanel) {
        item(key = "title") { ComposableSingletonsTeacherDcoinScreen.giveDcoinTitleItem(this) }

        item(key = "wallet") {
            // LoadableContent draws the card only once home has loaded. Until then it shows
            // whatever loading or error state it provides.
            LoadableContent(store.home) { home ->
                ComposableSingletonsTeacherDcoinScreen.homeBalancePanel(home)
            }
        }

        item(key = "tabs") {
            // Two tabs, where index 1 means History. Example: tapping index 1 sets showHistory to
            // true, which triggers the history LaunchedEffect; tapping index 0 sets it back to
            // false.
            FolderTabs(
                2,
                if (showHistory) 1 else 0,
                { showHistory = it == 1 },
                tab = { index -> Text(if (index == 0) L.give else L.history) },
            ) {
                if (showHistory) {
                    LoadableContent(store.history) { history ->
                        if (history.items.isEmpty()) {
                            // An empty ledger list gets a note instead of an empty column.
                            PpNote(L.historyEmpty)
                        } else {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                history.items.forEach { row -> HistoryRow(row) }
                            }
                        }
                    }
                } else {
                    GivePanel(store)
                }
            }
        }
    }
}

/** The give/revoke flow: class chips, multi-select student list, reason tiles,
 *  and a single action button. */
@OptIn(ExperimentalLayoutApi::class, ExperimentalUuidApi::class)
@Composable
private fun GivePanel(store: TeacherPortalStore) {
    // Draws nothing until home has a value, and since both returns leave early, no later step of
    // the flow is composed.
    val home = store.home.value ?: return
    if (home.groups.isEmpty()) {
        PpNote(L.noGroupsYet)
        return
    }

    // Class-first. Without a class there is nothing to pick students from.
    val group = store.selectedGroup ?: return
    // Tapping a chip writes store.selectedClassId. Everything below reads group.classId, so
    // switching class changes the roster, the selection and the payload together.
    GroupGrid(home.groups, group.classId, { store.selectedClassId = it }, false, 80.dp)

    val students = store.studentsOf(group.classId)
    // Keyed on classId, so each class switch ensures that class's roster. A roster already loaded
    // is not fetched again.
    LaunchedEffect(group.classId) { students.ensure() }

    // remember is keyed by classId, so switching class empties the selection. Student ids from one
    // class therefore never end up in a payload for another.
    val selectedState = remember(group.classId) { mutableStateOf<Set<Int>>(emptySet()) }
    var selectedIds by selectedState
    // The chosen reason is not keyed, so it stays selected across class switches and tab switches
    // within this composition.
    var reason by remember { mutableStateOf<DcoinReason?>(null) }

    // One uuid per distinct submission, so a repeated tap resends the same key.
    val pendingState = remember { mutableStateOf<Pair<String, String>?>(null) }
    var pending by pendingState

    LoadableContent(students) { roster ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(4.dp, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    L.pickStudentsStep(selectedIds.size),
                    color = Pp.textSoft,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // The select-all toggle compares counts. Example: 3 students with 3 selected gives
                // allOn true, and the link clears the selection. An empty roster is never "all
                // on", so the link then offers select-all, which would select an empty set.
                val allOn = roster.isNotEmpty() && selectedIds.size == roster.size
                Text(
                    if (allOn) L.clearSelection else L.selectAll,
                    color = Pp.teal,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .selectable(
                            selected = allOn,
                            role = Role.Button,
                            onClick = {
                                selectedIds = if (allOn) emptySet()
                                else roster.map { it.studentId }.toSet()
                            },
                        )
                        .padding(4.dp),
                )
            }

            if (roster.isEmpty()) {
                Text(
                    L.noStudents,
                    color = Pp.muted,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(16.dp),
                )
            }

            // Each row replaces the immutable Set with a new one, adding or removing its id. The
            // new Set is what triggers recomposition of the count in the header and of the button
            // label.
            roster.forEach { student ->
                HorizontalDivider(color = Pp.lineSoft)
                val on = student.studentId in selectedIds
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = on,
                            role = Role.Checkbox,
                            onValueChange = { checked ->
                                selectedIds = if (checked) selectedIds + student.studentId
                                else selectedIds - student.studentId
                            },
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // onCheckedChange is null, so the checkbox only reflects the state. The click
                    // is handled once by the row's toggleable, which also gives the whole row a
                    // single accessibility role.
                    Checkbox(
                        checked = on,
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(checkedColor = Pp.teal),
                    )
                    Initial(student.name, student.studentId, 32.dp)
                    Text(
                        student.name,
                        color = Pp.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        "${DzNum.fmt(student.dcoinBalance)} DC",
                        color = Pp.amber,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        }

        // Reason — stage 2.
        PpCard(gap = 10.dp) {
            Text(
                L.reasonStep,
                color = Pp.textSoft,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // Only active reasons are offered, ordered by id so the tiles keep a stable order. The
            // note for no reasons appears above the empty FlowRow.
            LoadableContent(store.reasons, 80.dp) { reasons ->
                val active = reasons.filter { it.isActive }
                if (active.isEmpty()) {
                    Text(L.noReasons, color = Pp.muted, fontSize = 13.sp)
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    active.sortedBy { it.id }.forEach { r ->
                        val on = reason?.id == r.id
                        // Only the exact string "revoke" is treated as a revoke. Any other
                        // actionType is drawn and sent as a give.
                        val revoke = r.actionType == "revoke"
                        val accent = if (revoke) Pp.red else Pp.teal
                        val shape = RoundedCornerShape(10.dp)
                        // The tiles behave as radio buttons, with one extra rule: tapping the
                        // selected tile sets reason back to null and deselects it.
                        Row(
                            modifier = Modifier
                                .clip(shape)
                                .background(if (on) Pp.mintSoft else Color.White)
                                .border(
                                    if (on) 1.5.dp else 1.dp,
                                    if (on) Pp.teal else Pp.line,
                                    shape,
                                )
                                .selectable(
                                    selected = on,
                                    role = Role.RadioButton,
                                    onClick = { reason = if (on) null else r },
                                )
                                .padding(start = 4.dp, top = 4.dp, end = 10.dp, bottom = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(accent)
                                    .padding(horizontal = 7.dp, vertical = 5.dp),
                            ) {
                                // The revoke sign is the minus character rather than a hyphen,
                                // matching HistoryRow.
                                val sign = if (revoke) "−" else "+"
                                Text(
                                    "$sign${DzNum.fmt(r.defaultAmount)}",
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                )
                            }
                            Text(
                                r.title,
                                color = Pp.text,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }

        // Action — single confirm button.
        val n = selectedIds.size
        val r = reason
        // The label states the first missing piece, checking students before the reason. Example:
        // no students and a reason picked gives pickStudentFirst; 2 students and a revoke reason
        // of 5 gives takeDcoinFrom("5", 2).
        val label = when {
            n == 0 -> L.pickStudentFirst
            r == null -> L.pickReasonFirst
            r.actionType == "revoke" ->
                L.takeDcoinFrom(DzNum.fmt(r.defaultAmount), n)
            else -> L.giveDcoinTo(DzNum.fmt(r.defaultAmount), n)
        }
        // The button is enabled only with a selection, a reason and a positive default amount.
        // onClick sorts the ids and builds a payload such as "5:2:3,7" for class 5, reason 2 and
        // students 7 and 3. Sorting means the order of selection never changes the key. A matching
        // pending payload reuses its uuid; any other payload gets a fresh uuid stored in pending.
        // store.run uses the key "give", and busy.containsKey("give") drives the spinner.
        PpButton(
            text = label,
            onClick = {
                val current = r ?: return@PpButton
                val ids = selectedIds.sorted()

                // The same payload keeps its uuid; a different payload
                // (other students or reason) gets a fresh one.
                val payload = "${group.classId}:${current.id}:${ids.joinToString(",")}"
                val uuid = pending?.takeIf { it.first == payload }?.second
                    ?: Uuid.random().toString().also { pending = payload to it }

                store.run(
                    key = "give",
                    block = {
                        giveDcoinResult(store, group, ids, current, uuid, pendingState, selectedState)
                    },
                    after = {
                        // Balances moved — pull them again.
                        students.reload()
                        store.home.reload()
                        store.history.refreshIfUsed()
                    },
                )
            },
            modifier = Modifier.fillMaxWidth(),
            // Only enabled once there is something to pay; the label says what is missing.
            enabled = selectedIds.isNotEmpty() && reason != null && (reason?.defaultAmount ?: 0.0) > 0,
            loading = store.busy.containsKey("give"),
            height = 50.dp,
        )
    }
}

/**
 * Draws one ledger entry as a card with its time, signed amount, reason, and student and class
 * line.
 */
@Composable
internal fun HistoryRow(row: TeacherDcoinHistoryItemDto) {
    // Only "Revoke" is drawn as negative. "Award" and any other or null type get a plus sign and
    // positive styling.
    val isPositive = row.type == "Award"
    val negative = row.type == "Revoke"
    PpCard(
        padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        gap = 4.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // When known returns null for the timestamp, a dash is shown in its place.
            Text(
                known(row.at) ?: "—",
                color = Pp.muted,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f),
            )
            val sign = if (negative) "−" else "+"
            PpAmount("$sign${DzNum.fmt(row.amount)} DC", positive = !negative)
        }
        Text(
            known(row.reason) ?: (row.type ?: ""),
            color = Pp.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        // Student and class are joined with " · ". Either one is dropped when known returns null
        // for it.
        val who = listOfNotNull(known(row.studentName), known(row.className))
            .joinToString(" · ")
        // The line is shown when there is a name to show or the type is Award or Revoke. For those
        // two types with no names, a fixed fallback label is shown instead.
        if (who.isNotEmpty() || isPositive || negative) {
            Text(
                who.ifEmpty { "Lumora" },
                color = Pp.muted,
                fontSize = 13.sp,
            )
        }
    }
}
