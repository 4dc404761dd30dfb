/*
 * Renders the teacher's study screen. It first asks the store to load its home data and shows that
 * data's loading state. Once groups exist and one is selected, it shows a group picker, a summary
 * card for the selected group, and three folder tabs: attendance, exams and homework grading. All
 * data and actions come from TeacherPortalStore. The screen keeps only the active tab index
 * itself. GroupCard turns a TeacherGroupDto into a title label and a row of GroupMetaCell entries.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalBadge
import com.velsara.app.core.ui.portal.PortalCard
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.feature.teacher.data.TeacherGroupDto

@Composable
fun TeacherStudyScreen(
    store: TeacherPortalStore,
) {
    // Keyed on Unit, the effect runs once each time the screen enters composition, not on every
    // recomposition. Whether ensure() actually fetches is up to the store.
    LaunchedEffect(Unit) { store.home.ensure() }

    // Index 0 is attendance, 1 is exams, and any other value is homework. rememberSaveable keeps
    // the chosen tab across configuration changes.
    var tab by rememberSaveable { mutableStateOf(0) }

    PortalFrame(
        isRefreshing = store.refreshing,
        onRefresh = store::refreshAll,
        subtitle = L.teacherPanel,
    ) {
        // This item is added before any early return, so the load and error UI still appears while
        // home is null. Its content lambda is empty because only the load-state display is wanted
        // here.
        item("id") {
            LoadableContent(store.home, itemMinHeight = 160.dp) {}
        }
        // Returning from the PortalFrame lambda ends the item list, so until home data arrives
        // only the loader item exists.
        val home = store.home.value ?: return@PortalFrame
        // With no groups, an empty-state hint replaces the picker, card and tabs.
        if (home.groups.isEmpty()) {
            item("no-groups") {
                EmptyState(L.studyTabTitle, L.studyTabHint)
            }
            return@PortalFrame
        }
        // If groups exist but the store reports no selected group, nothing after the loader is
        // shown.
        val selected = store.selectedGroup ?: return@PortalFrame

        item("groups-title") {
            Text(L.selectGroupForStudy, fontWeight = FontWeight.Bold, color = Pp.text, fontSize = 15.sp)
        }
        // The pick goes back to the store by classId. The store's new selectedGroup then drives
        // the card, the homework badge and the tab contents.
        item("groups") {
            GroupGrid(
                groups = home.groups,
                selectedId = selected.classId,
                onSelect = { store.setSelectedClassId(it) },
                expanded = true,
            )
        }
        item("group-card") {
            GroupCard(selected)
        }
        item("tabs") {
            // count = 3 must match the branches of the icon, label and content when-expressions.
            // If extra indices were added without new branches, they would all fall into the
            // homework else-branch.
            FolderTabs(
                count = 3,
                selectedIndex = tab,
                onSelect = { tab = it },
                tabMinHeight = 60.dp,
                tab = { index ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Box {
                            Icon(
                                when (index) {
                                    0 -> Icons.Outlined.EventAvailable
                                    1 -> Icons.Outlined.EditNote
                                    else -> Icons.Outlined.AssignmentTurnedIn
                                },
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                tint = Pp.teal,
                            )
                            // Homework tab shows the number of pending submissions
                            if (index == 2) {
                                // The badge is aligned to the top-end corner of the 22dp icon's
                                // box, and the start padding shifts it relative to that corner.
                                PortalBadge(
                                    selected.pendingHomework,
                                    Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(start = 14.dp),
                                )
                            }
                        }
                        Text(
                            when (index) {
                                0 -> L.attendanceTab
                                1 -> L.examTab
                                else -> L.homeworkTab
                            },
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp,
                            color = Pp.text,
                            maxLines = 1,
                        )
                    }
                },
            ) {
                Spacer(Modifier.height(4.dp))
                // Only the active tab's composable is in composition. State remembered inside the
                // other tabs is dropped on switching, so lasting state belongs in the store
                // objects passed in.
                when (tab) {
                    0 -> TeacherAttendanceTab(store.attendance)
                    1 -> TeacherExamHomeworkTab(store.examHomework)
                    else -> TeacherHomeworkGradingTab(store.homeworkGrading)
                }
            }
        }
    }
}

@Composable
private fun GroupCard(g: TeacherGroupDto) {
    // The subject counts only when it is not blank and is not the literal "شعبه". Otherwise it
    // becomes null and is left out of the title.
    val subject = g.subject.takeIf { it.isNotBlank() && it != "شعبه" }
    // For example, subject "Math" with group "A" gives "Math A". A blank subject with group "A"
    // gives "A". A blank group gives g.name, even when a subject is present.
    val label = if (!subject.isNullOrBlank() && g.group.isNotBlank()) "$subject ${g.group}"
    else g.group.ifBlank { g.name }
    // A blank study period shows the shared dash text instead of an empty cell.
    val studyPeriodLabel = g.studyPeriod.takeIf { it.isNotBlank() } ?: L.dashPlaceholder

    PortalCard(
        modifier = Modifier.fillMaxWidth(),
        packed = false,
        contentPadding = PaddingValues(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                label,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Pp.text,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
            )
            // The student count is shown as a badge at the end of the title row. The title's
            // weight(1f) leaves the badge its natural width.
            PortalBadge(g.studentCount.toString())
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = Pp.border.copy(alpha = 0.6f))
        Spacer(Modifier.height(12.dp))
        // The three cells share the row equally through weight(1f).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // This cell uses the raw g.subject, so a subject filtered out of the title above still
            // appears here. Only a blank subject falls back to the dash.
            GroupMetaCell(
                icon = Icons.Outlined.Style,
                label = L.subjectLabelFa,
                value = g.subject.ifBlank { L.dashPlaceholder },
                modifier = Modifier.weight(1f),
            )
            GroupMetaCell(
                icon = Icons.Outlined.MenuBook,
                label = L.groupLabelFa,
                value = g.group.ifBlank { L.dashPlaceholder },
                modifier = Modifier.weight(1f),
            )
            GroupMetaCell(
                icon = Icons.Outlined.Schedule,
                label = L.studyPeriodLabel,
                value = studyPeriodLabel,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun GroupMetaCell(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Pp.teal,
            )
            Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = Pp.textMuted)
        }
        // Each cell gets about a third of the card width, so values may wrap up to three lines
        // before being cut off.
        Text(
            value,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = Pp.text,
            maxLines = 3,
        )
    }
}
