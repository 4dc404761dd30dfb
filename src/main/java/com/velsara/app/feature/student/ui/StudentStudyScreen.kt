/*
 * Builds the student's study tab as lazy-list items inside PortalFrame: an ID card, a two-tab
 * folder of classes and homework, and a certificates card. On first composition it asks the
 * store's profile, homework and certificates loaders to ensure their data, and pull-to-refresh
 * calls the store's refreshAll. The selected tab and the homework filter use rememberSaveable, so
 * they survive activity recreation; the set of expanded classes uses plain remember, so it does
 * not. CourseCard, HomeworkFilter and HomeworkCard hold no state of their own. They get values and
 * callbacks from StudentStudyScreen, which sends submit, file-open and certificate-open actions
 * back to the store.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.CertificatesCard
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import com.velsara.app.core.ui.portal.HomeworkFileList
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalBadge
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.PpPill
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.student.data.StudentHomeworkItemDto
import com.velsara.app.feature.student.data.StudentPortalClassDto

/** Study tab: the student's ID card, the "my courses" / homework folder tabs and the
 *  certificates card. */
@Composable
fun StudentStudyScreen(store: StudentPortalStore) {
    // Keyed on Unit, so this runs when the screen enters composition and not on each
    // recomposition. The three ensure calls run in this order inside one coroutine.
    LaunchedEffect(Unit) {
        store.profile.ensure()
        store.homework.ensure()
        store.certificates.ensure()
    }

    // false = "my courses" tab, true = homework tab
    var registerTab by rememberSaveable { mutableStateOf(false) }
    // "all" | "home" | "extra" — homework kind filter.
    var hwFilter by rememberSaveable { mutableStateOf("all") }
    /** "My courses" tab: ids of the classes whose details (attendance, grades) are expanded.
     *  null until the user toggles a card — until then only the first active class with
     *  academic details (else the first class with academic details) is expanded. */
    var regCollapsed by remember { mutableStateOf<Set<Int>?>(null) }

    // The refresh indicator and the refresh action both come from the store, so the frame holds no
    // loading state of its own.
    PortalFrame(isRefreshing = store.refreshing, onRefresh = store::refreshAll) {
        // Each item has a fixed key ("id", "tabs", "certificates"), so the lazy list keeps item
        // identity when the certificates item appears or disappears.
        item("id") {
            // The card is built only from the loaded profile value p; the loader and the 160 dp
            // argument are handed to LoadableContent as they are.
            LoadableContent(store.profile, 160.dp) { p ->
                StudentIdCard(p)
            }
        }

        // The tabs and the certificates are shown only once the profile is loaded.
        val profile = store.profile.value ?: return@PortalFrame

        // Everything inside this item reads the profile captured above, so the tabs never see a
        // null profile.
        item("tabs") {
            // A missing homework response counts as an empty list, so the badge count is 0 until
            // homework loads.
            val homeworkItems = store.homework.value?.items ?: emptyList()
            // The badge counts every submittable item across all kinds, whatever hwFilter is set
            // to.
            val openHomework = homeworkItems.count { it.canSubmit }
            // Index 0 is "my courses" and index 1 is homework; onSelect sets registerTab to true
            // only for index 1.
            FolderTabs(
                count = 2,
                selectedIndex = if (registerTab) 1 else 0,
                onSelect = { i -> registerTab = i == 1 },
                tab = { i ->
                    if (i == 0) {
                        // class count, then the tab's name
                        Text(profile.classes.size.toString(), color = Pp.teal,
                            fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                        Text(L.myCourses, color = Pp.text,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    } else {
                        // icon with the open-homework count badge in its top-right corner
                        Box(contentAlignment = Alignment.TopStart) {
                            // The null content description leaves the icon unlabelled, since the
                            // tab's text label follows it.
                            Icon(Icons.Outlined.AssignmentTurnedIn, null,
                                Modifier.size(24.dp), tint = Pp.teal)
                            // The badge is aligned to the box's top end, and its 12 dp start
                            // padding widens the box so the badge sits just right of the 24 dp
                            // icon.
                            PortalBadge(openHomework,
                                Modifier.align(Alignment.TopEnd).padding(start = 12.dp).size(18.dp))
                        }
                        Text(L.homeworkTab, color = Pp.text,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    }
                },
            ) {
                // registerTab false means the classes list; the else branch shows the homework
                // list.
                if (!registerTab) {
                    // one card per class; classes with academic details can be expanded
                    if (profile.classes.isEmpty()) PpNote(L.noClassesYet)
                    else {
                        // Example: classes A (id 1, details, inactive) and B (id 2, details,
                        // active) give the default {2}. With no details-enabled active class, the
                        // first details-enabled class is used instead. If no class has details,
                        // setOfNotNull(null) gives an empty set and every card starts collapsed.
                        val collapsed = regCollapsed ?: setOfNotNull(
                            (profile.classes.firstOrNull { it.showAcademicDetails && it.isActive }
                                ?: profile.classes.firstOrNull { it.showAcademicDetails })?.id
                        )
                        // The first toggle writes the derived default plus or minus the tapped id
                        // into regCollapsed. For example, with default {2}, tapping A stores {1,
                        // 2}, so B stays open. From then on the stored set replaces the default.
                        profile.classes.forEach { dto ->
                            CourseCard(
                                dto = dto,
                                minStage = profile.minAcademicStageNumber,
                                expanded = dto.id in collapsed,
                                onToggle = {
                                    regCollapsed = if (dto.id in collapsed) collapsed - dto.id else collapsed + dto.id
                                },
                            )
                        }
                    }
                } else {
                    // The filter only narrows the list below; the homework data and the tab badge
                    // stay the same.
                    HomeworkFilter(hwFilter, onSelect = { hwFilter = it })
                    // Under "all" every item passes; otherwise an item's kind must equal the
                    // filter string exactly, so kinds other than "home" and "extra" show only
                    // under "all".
                    LoadableContent(store.homework) { resp ->
                        val shown = resp.items.filter { hwFilter == "all" || it.kind == hwFilter }
                        // The empty note is shown both when there is no homework and when the
                        // filter excludes every item.
                        if (shown.isEmpty()) {
                            PpNote(L.hwNone)
                        } else {
                            // isSubmitting is true only for the item whose id equals
                            // store.submitting, so at most one card shows a loading button. Every
                            // card receives the same set of opening file keys.
                            shown.forEach { hw ->
                                HomeworkCard(
                                    dto = hw,
                                    isSubmitting = store.submitting == hw.id,
                                    onSubmit = { store.submitHomework(hw.id) },
                                    openingFiles = store.openingFiles.keys,
                                    onOpenFile = store::openHomeworkFile,
                                )
                            }
                        }
                    }
                }
            }
        }

        // Certificates card, hidden when there are none.
        val certificates = store.certificates.value?.items
        // A null list (not loaded) and an empty list both leave out the certificates item
        // entirely.
        if (!certificates.isNullOrEmpty()) {
            item("certificates") {
                // The keys of openingCertificates are passed so the card can tell which
                // certificates are being opened.
                CertificatesCard(
                    certificates,
                    store.openingCertificates.keys,
                    store::openCertificate,
                )
            }
        }
    }
}

/** One class card: name, stage, subject/category, active/completed pill, teacher, dates and
 *  agreement number. Classes with `showAcademicDetails` are tappable and, when expanded, show
 *  the attendance bar/pills and the exam grades; the others show a notice about the
 *  `minAcademicStageNumber` cutoff instead. */
@Composable
private fun CourseCard(
    dto: StudentPortalClassDto,
    minStage: Int,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // showDetails controls the card click, the arrow button, and whether the card shows the
    // details or the cutoff notice.
    val showDetails = dto.showAcademicDetails
    // A null onClick leaves cards without academic details unclickable.
    PpCard(onClick = if (showDetails) onToggle else null) {
        // pills row: stage · active/completed
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Optional fields go through known(...), and a null result drops that element; here
            // the stage chip is left out.
            known(dto.stageName)?.let {
                Text(it, color = Pp.teal, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(Pp.mintSoft)
                        .padding(horizontal = 12.dp, vertical = 6.dp))
            }
            // Active classes get the ok colours; any other class gets the muted "completed" look.
            val active = dto.isActive
            PpPill(
                if (active) L.activeStatus else L.completedStatus,
                if (active) Pp.okText else Pp.textSoft,
                if (active) Pp.okBg else Pp.line,
            )
        }
        // title + the ▲/▼ toggle (only for classes with academic details)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weight(1f) lets the name take the remaining width, so the arrow button stays at the
            // end of the row.
            Text(dto.name, color = Pp.text, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            if (showDetails) {
                // The arrow calls the same onToggle as the card click, so both open and close the
                // same expanded state.
                IconButton(onClick = onToggle, modifier = Modifier.size(40.dp)) {
                    Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = L.details, tint = Pp.muted)
                }
            }
        }
        // Example: subject "Math" and category null give "Math"; both null give an empty string,
        // which takeIf turns into null so no blank line is drawn.
        listOfNotNull(known(dto.subject), known(dto.category)).joinToString(" · ")
            .takeIf { it.isNotEmpty() }?.let {
                Text(it, color = Pp.muted, fontSize = 14.sp)
            }
        // The teacher row is drawn only when known(teacherName) is non-null.
        known(dto.teacherName)?.let { t ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(Icons.Filled.Person, null, Modifier.size(16.dp), tint = Pp.teal)
                Text(L.teacherIs(t), color = Pp.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // The dates text is weighted and the agreement number keeps its natural width on the
        // right.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Example: start only gives just the start date; both give "start → end"; neither
            // gives "—".
            Text(
                listOfNotNull(known(dto.startDate), known(dto.endDate)).joinToString(" → ")
                    .ifEmpty { "—" },
                color = Pp.muted, fontSize = 13.sp, modifier = Modifier.weight(1f),
            )
            // The agreement number is shown with a leading "#".
            known(dto.agreementNumber)?.let {
                Text("#$it", color = Pp.muted, fontSize = 13.sp, letterSpacing = 0.5.sp)
            }
        }
        // The notice replaces the details entirely, so a card without details ignores expanded.
        if (!showDetails) {
            // below the cutoff: the notice instead of the details
            Text(L.preCutoffClassNotice(minStage),
                color = Pp.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Pp.bg)
                    .padding(horizontal = 10.dp, vertical = 8.dp))
            // Returning here also skips the divider and the attendance and exam sections.
            return@PpCard
        }
        // at/above the cutoff: the details only when expanded
        if (!expanded) return@PpCard
        // Everything below is drawn only for an expanded class that has academic details.
        HorizontalDivider(color = Pp.line)

        // attendance
        Text(L.attendance, color = Pp.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Local copy so the null check below smart-casts att for the rest of the block.
        val att = dto.attendance
        // Also guards the division below: a zero total shows the notice instead of dividing by
        // zero.
        if (att == null || att.totalCount == 0) {
            Text(L.noAttendanceYet, color = Pp.muted, fontSize = 14.sp)
        } else {
            // Integer division truncates. Example: 7 present of 9 gives 700 / 9 = 77, so 77%.
            val pct = att.presentCount * 100 / att.totalCount
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Box(Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp)).background(Pp.lineSoft)) {
                    // The fill width is the percentage as a fraction of the track; 77 becomes
                    // 0.77.
                    Box(Modifier.fillMaxWidth(pct / 100f).height(8.dp).clip(RoundedCornerShape(4.dp)).background(Pp.teal))
                }
                Text("$pct%", color = Pp.teal, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
            }
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PpPill(L.present + ": " + att.presentCount, Pp.okText, Pp.okBg)
                // The excused count is added in parentheses after the absent count, and only when
                // it is above zero.
                val excusedTail = if (att.excusedCount > 0) " (" + L.excused + ": " + att.excusedCount + ")" else ""
                // absentCount is shown as it is; the excused count appears only as the suffix.
                PpPill(L.absent + ": " + att.absentCount + excusedTail, Pp.red, Pp.redBg)
            }
        }

        // exam grades
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(L.examResults, color = Pp.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // A null average grade leaves out the pill; otherwise DzNum.fmt formats the value.
            dto.averageGrade?.let {
                PpPill(L.averageGrade + ": " + DzNum.fmt(it), Pp.teal, Pp.mintSoft)
            }
        }
        // With no exams, the notice stands in for the whole list.
        if (dto.exams.isEmpty()) {
            Text(L.noExamsYet, color = Pp.muted, fontSize = 14.sp)
        } else {
            dto.exams.forEach { ex ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Pp.bg)
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
                ) {
                    // The weighted column keeps the grade circle or pill at the row's end.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(ex.title, color = Pp.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        // The exam date line is drawn only when known(ex.date) is non-null.
                        known(ex.date)?.let {
                            Text(it, color = Pp.muted, fontSize = 12.sp)
                        }
                    }
                    // Local copy so the null check in the when smart-casts g.
                    val g = ex.grade
                    // The order matters: a grade wins over attendance, so a graded exam never
                    // shows "not attended".
                    when {
                        // toInt() truncates, so a grade of 4.7 shows as "4".
                        g != null -> Box(
                            Modifier.size(38.dp).clip(CircleShape).background(Pp.mintSoft),
                            contentAlignment = Alignment.Center,
                        ) { Text("${g.toInt()}", color = Pp.teal, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold) }
                        // Only an explicit false shows the pill; a null attended with no grade
                        // falls to the dash.
                        ex.attended == false -> PpPill(L.notAttended, Pp.red, Pp.redBg)
                        else -> Text("—", color = Pp.muted, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

/** "all" | "home" | "extra" — the homework tab's kind filter. */
@Composable
private fun HomeworkFilter(selected: String, onSelect: (String) -> Unit) {
    // Each option gets weight(1f), so the three options share the row width equally.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            "all" to L.hwAll,
            "home" to L.hwHome,
            "extra" to L.hwExtra,
        ).forEach { (kind, label) ->
            val isSelected = kind == selected
            // An unselected option's white border matches its white fill, so the outline only
            // shows on the selected one. selectable with the RadioButton role gives the group
            // radio semantics. Tapping an option that is already selected still calls onSelect.
            Box(
                Modifier.weight(1f).height(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSelected) Pp.mintSoft else Color.White)
                    .border(1.5.dp, if (isSelected) Pp.teal else Color.White, RoundedCornerShape(10.dp))
                    .selectable(isSelected, role = Role.RadioButton) { onSelect(kind) },
                contentAlignment = Alignment.Center,
            ) {
                // maxLines = 1 keeps all three options the same 40 dp height whatever the label
                // length.
                Text(label,
                    color = if (isSelected) Pp.teal else Pp.textSoft,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            }
        }
    }
}

/** One homework card (student view): kind + class/subject + status pills, title/text, files,
 *  dates, reward, and a "submit" button while it can still be submitted (`canSubmit`). */
@Composable
private fun HomeworkCard(
    dto: StudentHomeworkItemDto,
    isSubmitting: Boolean,
    onSubmit: () -> Unit,
    openingFiles: Set<Int>,
    onOpenFile: (HomeworkAttachmentDto) -> Unit,
) {
    // Any status other than accepted, submitted or late, such as "returned", gets the warning
    // colours.
    val (badgeColor, badgeBg) = when (dto.status) {
        "accepted" -> Pp.okText to Pp.okBg
        "submitted" -> Pp.indigo to Pp.indigoBg
        "late" -> Pp.red to Pp.redBg
        else -> Pp.warnText to Pp.warnBg
    }
    // The card uses 8 dp padding here instead of PpCard's default.
    PpCard(padding = PaddingValues(8.dp)) {
        // kind + class·subject, status pill
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // "extra" homework uses the indigo colours; every other kind uses teal and mint.
            PpPill(L.hwKind(dto.kind),
                if (dto.kind == "extra") Pp.indigo else Pp.teal,
                if (dto.kind == "extra") Pp.indigoBg else Pp.mintSoft)
            // When class and subject are both unknown, an empty weighted Box takes their place so
            // the status pill still sits at the row's end.
            listOfNotNull(known(dto.className), known(dto.subject)).joinToString(" · ")
                .takeIf { it.isNotEmpty() }?.let {
                    Text(it, color = Pp.muted, fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), maxLines = 1)
                } ?: Box(Modifier.weight(1f))
            // The status pill uses the colours chosen by the when above.
            PpPill(L.hwStatus(dto.status), badgeColor, badgeBg)
        }
        // title
        Text(dto.title, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        // The optional body text is drawn only when known(dto.text) is non-null.
        known(dto.text)?.let { Text(it, color = Pp.textSoft, fontSize = 14.sp, lineHeight = 20.sp) }
        // The files label and list appear only when there are attachments; openingFiles and
        // onOpenFile are passed straight through.
        if (dto.attachments.isNotEmpty()) {
            Text(L.hwTeacherFiles, color = Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            HomeworkFileList(
                dto.attachments,
                openingFiles,
                onOpenFile,
            )
        }
        // teacher, then given / due dates
        known(dto.teacherName)?.let { t ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(Icons.Filled.Person, null, Modifier.size(16.dp), tint = Pp.teal)
                Text(t, color = Pp.textSoft, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // The given date takes the free width; the due date is amber while the homework can
            // still be submitted and muted otherwise.
            known(dto.givenAt)?.let { Text(L.hwGiven(it), color = Pp.muted, fontSize = 13.sp, modifier = Modifier.weight(1f)) }
            known(dto.dueDate)?.let { Text(L.hwDue(it), color = if (dto.canSubmit) Pp.amber else Pp.muted, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        }
        // accepted ⇒ accepted row + the reward granted; otherwise the reward on offer
        if (dto.status == "accepted") {
            // For accepted homework this row replaces the offered-reward row and shows the reward
            // actually granted.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Pp.okBg)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
            ) {
                Text(L.hwStatus("accepted"), color = Pp.okText, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // rewardedDc is shown only when it is above zero, so an accepted item with no
                // reward shows just the status.
                if (dto.rewardedDc > 0) {
                    Text("+${dto.rewardedDc} DC", color = Pp.okText, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        } else if (dto.rewardDc > 0) {
            // Reached only for non-accepted homework with a positive rewardDc; with no reward on
            // offer, nothing is drawn.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Pp.amberBg)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start,
            ) {
                Text(L.hwReward(dto.rewardDc), color = Pp.amber, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        // submitted ⇒ waiting for the teacher's check
        if (dto.status == "submitted") {
            // Shown only while the status is "submitted".
            Text(L.hwWaitingCheck, color = Pp.indigo, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // submit / resubmit while the work can still be submitted
        if (dto.canSubmit) {
            // The label switches to resubmit only for the "returned" status; loading follows
            // isSubmitting, which is set for the item the store is submitting.
            PpButton(
                text = if (dto.status == "returned") L.hwResubmit else L.hwSubmit,
                onClick = onSubmit, modifier = Modifier.fillMaxWidth(),
                loading = isSubmitting,
            )
        }
    }
}
