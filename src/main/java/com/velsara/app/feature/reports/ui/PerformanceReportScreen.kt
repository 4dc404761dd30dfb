/*
 * Builds a Compose screen for a stage performance report: a stage filter, alert banners, summary
 * tiles, score-distribution pills and seven tab sections of student, class and teacher cards.
 * PerformanceReportScreen owns the shared state: the selected stage, the active tab, the open
 * grade list and the pending SMS groups. It hands the raw MutableState holders to the
 * non-composable LazyListScope builder, so taps inside list items write straight back into that
 * state. A non-null grade list or SMS pair makes the screen show GradeListSheet or BulkSmsSheet on
 * top, and setting it back to null closes that sheet. Excel actions are rebuilt on every
 * composition and depend on the active tab.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSectionHeader
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.components.shareExcel
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.DcoinReasonDto
import com.velsara.app.feature.reports.data.FailPerformanceSummaryDto
import com.velsara.app.feature.reports.data.PassPerformanceSummaryDto
import com.velsara.app.feature.reports.data.PerformanceReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.ScoreDistributionRowDto
import com.velsara.app.feature.reports.data.StudentGradeBriefDto
import com.velsara.app.feature.reports.data.StudentMidtermDeltaDto
import com.velsara.app.feature.reports.data.StudentProgressionItemDto
import com.velsara.app.feature.reports.data.StudentTryHarderDto
import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch



/**
 * Shared accent for good outcomes: continued progression, grades of 85 and up, retention of 80 %
 * and up, and the improved SMS group.
 */
private val Green = Color(0xFF16A34A)
/**
 * Module-visible, unlike Green; here it colours the midterm-change tile.
 */
internal val Indigo = Color(0xFF4338CA)

/**
 * Maps a progression outcome to its chip label and colour. Matching is exact and case-sensitive,
 * so null or any unrecognised value falls through to the last branch and its red colour.
 */
private fun outcomeLabel(outcome: String?): Pair<String, Color> = when (outcome) {
    "Continued" -> "Dowam edýär" to Green
    "Repeated" -> "Gaýtalaýar" to dzOrange
    "Pending" -> "Indiki tapgyr ýok" to dzMuted
    else -> "Taşlady" to dzRed
}

/**
 * Four colour bands, checked top down: 85 and above, then passMark and above, then up to five
 * points below passMark, then the rest. With the default passMark of 60, a grade of 57 lands in
 * the orange band and 54 in red. A passMark above 85 still leaves grades of 85 and up in the first
 * band.
 */
private fun gradeColor(grade: Double, passMark: Int = 60): Color = when {
    grade >= 85.0 -> Green
    grade >= passMark -> Color(0xFF0369A1)
    grade >= passMark - 5 -> dzOrange
    else -> dzRed
}

// Parses "RRGGBB" or "#RRGGBB" into an opaque color; anything else yields null.
private fun parseHex(hex: String?): Color? =
    hex?.trim()?.removePrefix("#")?.takeIf { it.length == 6 }
        ?.toLongOrNull(16)
        ?.let { Color(it or 0xFF000000L) }

/**
 * Entry composable for the report. All sheet and tab state lives here and survives recomposition
 * through remember; the list, the sheets and the export actions read and write it.
 */
@Composable
fun PerformanceReportScreen(
    repository: ReportsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Every Excel action receives this one scope, which is tied to this composition and cancelled
    // when it leaves.
    val scope = rememberCoroutineScope()
    // The SMS buttons in the tryHarder and midterm tabs appear only when this check passes.
    val canSms = sessionRepo.can("AcademicReports", "SmsManage")
    // Passed on as canViewGrades, so when this check fails, tapping a distribution pill opens no
    // grade list.
    val canDcoin = sessionRepo.can("DcoinAllocate")
    // Each state is kept both as its MutableState holder, which the helpers below receive, and as
    // a delegated var for reads and writes in this function. Both refer to the same value, so a
    // write through either is seen by the other.
    val stageState = remember { mutableStateOf<Int?>(null) }
    var stageId by stageState
    // Starts on the teachers tab, the first chip in PerformanceFilterChips.
    val tabState = remember { mutableStateOf("teachers") }
    var tab by tabState
    // Non-null only while a grade list sheet is open.
    val gradeListState = remember { mutableStateOf<GradeList?>(null) }
    var gradeState by gradeListState
    // Pairs the sheet title with its SMS groups; non-null only while the bulk SMS sheet is open.
    val smsGroupsState = remember { mutableStateOf<Pair<String, List<SmsGroup>>?>(null) }
    var smsState by smsGroupsState

    // stageId is passed as the key to rememberReport, so picking another stage in the filter
    // changes what this call asks the repository for.
    val report = rememberReport(stageId) { repository.getPerformance(stageId) }
    val data = report.data

    // ── Excel export — her tab kendi veri setini aktarır ──
    val reportExportParams = remember { { mapOf("stageId" to stageId) } }
    // The general performance export is always first. At most one tab-specific export follows,
    // chosen by the active tab; the teachers, classes and retake tabs add none.
    val exportActions = buildList {
        // Genel performans raporu export
        add(excelAction(scope, repository, "performance", reportExportParams))
        // Sekmeye göre tablo export
        val sn = data?.stageName.orEmpty()
        if (tab == "passed") add(progressionExcel(scope, "Geçenler", sn, data?.passedStudentsSummary?.students.orEmpty()))
        if (tab == "failed") add(progressionExcel(scope, "Geçmedikler", sn, data?.failedStudentsSummary?.students.orEmpty()))
        // Columns mirror the card fields. requiredThirdGrade is exported as received, without the
        // cap of 100 that the SMS text applies.
        if (tab == "tryHarder") add(
            dzExcelAction(
                scope = scope,
                fileName = "Tijenmeliler_$sn",
                sheetName = "Tijenmeliler",
                rows = data?.tryHarderStudents.orEmpty(),
                label = "Tijenmeliler — Excel (.xlsx)",
            ) {
                col("Okuwçy") { it.studentName }
                col("Topar") { it.className }
                col("Ders") { it.subjectName }
                col("Mugallym") { it.teacherName }
                col("Synag 1") { it.midterm1Grade }
                col("Synag 2") { it.midterm2Grade }
                col("Geçiş baly") { it.passMark }
                col("3-nji synagda gerek") { it.requiredThirdGrade }
            }
        )
        // Rows keep the order of the report here, whereas the on-screen midterm list puts drops
        // first.
        if (tab == "midterm") add(
            dzExcelAction(
                scope = scope,
                fileName = "Synag1_vs_Synag2_$sn",
                sheetName = "Üýtgeşme",
                rows = data?.midtermSignificantChanges.orEmpty(),
                label = "Synag 1 vs 2 — Excel (.xlsx)",
            ) {
                col("Okuwçy") { it.studentName }
                col("Topar") { it.className }
                col("Mugallym") { it.teacherName }
                col("Synag 1") { it.midterm1Grade }
                col("Synag 2") { it.midterm2Grade }
                col("Üýtgeşme") { it.delta }
            }
        )
    }

    // Loading, error and refresh come from the report holder. The list builder below runs in the
    // scaffold's content slot with a LazyListScope receiver.
    ReportScaffold(
        title = L.performanceReport,
        subtitle = data?.stageName,
        onBack = onBack,
        isLoading = report.isLoading,
        errorMessage = report.error,
        onRefresh = report::refresh,
        actions = exportActions,
    ) {
        // Passes the state holders themselves rather than their values, so the filter, chips,
        // pills and SMS buttons can write to them from inside list items.
        buildReportItems(data, repository, stageState, canDcoin, gradeListState, tabState, onNavigate, canSms, smsGroupsState)
    }

    // Grade list sheet
    gradeState?.let { selectedGrade ->
        GradeListSheet(selectedGrade, data?.stageName, repository, { gradeState = null }, { studentId -> openStudentDetail(onNavigate, gradeListState, studentId) })
    }

    // Bulk SMS sheet
    smsState?.let { (stageName, groups) ->
        BulkSmsSheet(
            title = stageName,
            groups    = groups,
            repository = repository,
            onDismiss = { smsState = null },
        )
    }
}

// Report list: the filter card, the summary tiles, the score distribution and the per-tab sections with their SMS actions.
internal fun LazyListScope.buildReportItems(
    dto: PerformanceReportDto?,
    repository: ReportsRepository,
    filterState: MutableState<Int?>,
    canViewGrades: Boolean,
    gradeListState: MutableState<GradeList?>,
    tabState: MutableState<String>,
    onStudentClick: (AppRoute) -> Unit,
    canSendSms: Boolean,
    smsState: MutableState<Pair<String, List<SmsGroup>>?>
) {
    // The filter card is emitted before the null check, so the stage can still be changed while
    // the report is missing.
    item(key = "filters") {
        DzCard { PerformanceStageFilter(repository, filterState) }
    }

    // Everything below needs report data; without a report only the filter card is shown.
    if (dto == null) return

    val failedSummary = dto.failedStudentsSummary
    val passedSummary = dto.passedStudentsSummary
    // A delta of exactly zero falls in neither list but still counts in the tile total. For deltas
    // 25, -30 and 0, the tile shows ↑1 ↓1 and a total of 3.
    val improved = dto.midtermSignificantChanges.filter { it.delta > 0 }
    val dropped = dto.midtermSignificantChanges.filter { it.delta < 0 }

    // Shown only when some classes lack their third midterm. For 10 classes with 7 complete, the
    // banner carries 10 and 7. A fully complete stage, or one with no classes, shows nothing.
    if (dto.classCount > 0 && dto.completedClassCount < dto.classCount) {
        item(key = "a1") {
            DzAlert(
                "${dto.classCount} topary\u0148 ${dto.completedClassCount}-sinde 3 synag girizildi." +
                " Ge\u00e7enler / Ge\u00e7medikler di\u0148e 3 synagy tamamlanan toparlar bo\u00fdun\u00e7a hasaplan\u00fdar.",
                AlertType.INFO
            )
        }
    }
    // Warns when a stage is selected but the report names no next stage; in that case the
    // progression headers show a dash instead of a stage name.
    if (dto.nextStageName.isNullOrBlank() && dto.stageId != null) {
        item(key = "a2") {
            DzAlert("Indiki tapgyr däl. iki sany topar täzeden gurnaň.", AlertType.WARNING)
        }
    }

    // Four tiles in a fixed order: average, midterm changes, passed and failed. Each tile pairs a
    // caption carrying the breakdown counts with a headline value and a colour.
    item(key = "kpi") {
        DzKpiGrid(
            listOf(
                Triple("Ortaça baha (${dto.overall.totalGradesCount} okuwçy)", DzNum.fmt(dto.overall.averageGrade), dzTeal),
                Triple("Synag 1 vs 2 (Δ ≥ 20): ↑${improved.size} ↓${dropped.size}",
                    dto.midtermSignificantChanges.size.toString(), Indigo),
                Triple("Geçenler: dowam ${passedSummary.continuedNextStageCount} / taşlan ${passedSummary.didNotContinueCount}",
                    passedSummary.totalPassedCount.toString(), Green),
                Triple("Geçmedikler: gaýtalaýan ${failedSummary.repeatedInNextStageCount} / taşlan ${failedSummary.droppedOutCount}",
                    failedSummary.totalFailedCount.toString(), dzRed)
            )
        )
    }

    item(key = "distTitle") {
        Text(
            "TASSYRNAMA · Bal derejeleri boýunça paýlanyşyk",
            color = dzTeal, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
    }
    // Each key adds a prefix to the row's own key so it cannot clash with the fixed item keys.
    // LazyColumn needs every key in the list to be unique, so the row keys must not repeat.
    items(dto.distributionRows, key = { "dist-${it.key}" }) { DzScoreDistRow(it, canViewGrades, gradeListState) }

    // The chips write the chosen key into tabState, and the changed value makes this list rebuild
    // with the new section.
    item(key = "tabs") {
        PerformanceFilterChips(tabState, dto, failedSummary, passedSummary)
    }

    // Read once per build. Any key not matched below, including "passed", takes the else branch
    // and shows the passed students.
    val tab = tabState.value

    when (tab) {
        "failed" -> {
            // Header line with the next stage name and the failed summary counts, in the failed
            // colour.
            item(key = "fk") {
                Text(
                    "Synagdan geçmedik okuwçylaryň indiki tapgyrdaky (${dto.nextStageName ?: "—"}) ýagdaýy · " +
                    "Gaýtalaýan: ${failedSummary.repeatedInNextStageCount} · Taşlan: ${failedSummary.droppedOutCount}",
                    color = dzRed, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                )
            }
            // Each key pairs the student id with the current class id. The pair must be unique
            // within the list, and the leading letter keeps this section's keys apart from those
            // of the other sections.
            items(failedSummary.students, key = { "f${it.studentId}-${it.currentClassId}" }) {
                ProgressionCard(it, onStudentClick)
            }
        }
        "retake" -> {
            item(key = "rth") { DzSectionHeader("TASSYRNAMA · Üýtgeşik synaglar üçin kanun ýolbaşçylygy") }
            // Retake candidates reuse the progression card and its student and class links.
            items(dto.retakeCandidates, key = { "r${it.studentId}-${it.currentClassId}" }) {
                ProgressionCard(it, onStudentClick)
            }
        }
        "tryHarder" -> {
            item(key = "trh") {
                Column {
                    Text(
                        "Synag 1 we Synag 2 netijesine görä, kursy geçmek üçin 3-nji synagda 60-dan ýokary bal almaly okuwçylar.",
                        color = dzMuted, fontSize = 11.sp
                    )
                    // The button appears only with the SMS permission and at least one student, so
                    // the SMS sheet is never opened from here with an empty group.
                    if (canSendSms && dto.tryHarderStudents.isNotEmpty()) {
                        // Remembered per report object: the callback is rebuilt only when a
                        // different dto arrives. The rows are built when the button is tapped, not
                        // during composition.
                        val onSend = remember(dto) {
                            {
                                // Copied into a local before the group is built, because SmsGroup
                                // takes the colour as a plain value.
                                val orange = dzOrange
                                // Each row gets the shared template variables plus "required". The
                                // subject falls back to the class name when the student has no
                                // subject.
                                val rows = dto.tryHarderStudents.map { d ->
                                    SmsRow(d.studentId, d.recipientName, d.smsPhones,
                                        smsVars(d.studentName, d.subjectName ?: d.className, d.midterm1Grade, d.midterm2Grade) +
                                        ("required" to min(100, d.requiredThirdGrade).toString()))
                                }
                                // Setting the pair opens BulkSmsSheet at the screen level with a
                                // single group. The braced placeholders in the template match the
                                // keys built for each row.
                                smsState.value = "Tijenmeliler — ene-atalara SMS" to listOf(SmsGroup(
                                    "tryHarder", "Tijenmeliler",
                                    "Hormatly ene-ata! {student} {subject} kursuny tamamlamak üçin 3-nji synagda azyndan {required} bal almaly. Taýýarlyga üns bermegiňizi haýyş edýäris. Bilimyoly",
                                    orange, rows
                                ))
                            }
                        }
                        DzButton(
                            "SMS ugrat",
                            onSend,
                            Modifier.fillMaxWidth().padding(top = 6.dp),
                            icon = Icons.Default.Sms,
                            outlined = true
                        )
                    }
                }
            }
            // Hardest cases first: the student who needs the highest third-midterm grade comes on
            // top.
            items(dto.tryHarderStudents.sortedByDescending { it.requiredThirdGrade }, key = { "h${it.studentId}-${it.classId}" }) {
                DzTryHarderCard(it, onStudentClick)
            }
        }
        "midterm" -> {
            item(key = "mh") {
                Column {
                    Text("Bahasy 20 baldan köp ýokarlanan ýa-da pese gaçan okuwçylar.", color = dzMuted, fontSize = 11.sp)
                    if (canSendSms && dto.midtermSignificantChanges.isNotEmpty()) {
                        // Lists compare by content, so this callback survives rebuilds until the
                        // set of dropped or improved students actually changes.
                        val onSend = remember(dropped, improved) {
                            {
                                // Opens the SMS sheet with two groups, dropped before improved.
                                smsState.value = "Synag 1 vs Synag 2 — ene-atalara SMS" to midtermGroups(dropped, improved)
                            }
                        }
                        DzButton(
                            "SMS ugrat",
                            onSend,
                            Modifier.fillMaxWidth().padding(top = 6.dp),
                            icon = Icons.Default.Sms,
                            outlined = true
                        )
                    }
                }
            }
            // Drops come first: the selector gives 0 to negative deltas and 1 to the rest. The
            // sort is stable, so each half keeps the order of the report.
            items(dto.midtermSignificantChanges.sortedBy { if (it.delta < 0) 0 else 1 }, key = { "m${it.studentId}-${it.classId}" }) {
                DzMidtermCard(it, onStudentClick)
            }
        }
        "classes" -> {
            // Classes are ranked by average score, highest first.
            items(dto.classRankings.sortedByDescending { it.averageScore }, key = { "c${it.classId}" }) {
                DzClassRankCard(it, onStudentClick)
            }
        }
        "teachers" -> {
            item(key = "th") { DzSectionHeader("TASSYRNAMA · Mugallymlar boýunça ortaça baha (topar ösüşi)") }
            // Teachers are ranked the same way; the teacher id alone is enough for the key.
            items(dto.teacherRankings.sortedByDescending { it.averageScore }, key = { "t${it.teacherId}" }) {
                DzTeacherCard(it)
            }
        }
        else -> {
            // Header for the default section, with the passed summary counts in green.
            item(key = "pk") {
                Text(
                    "Synagdan geçen okuwçylaryň indiki tapgyrdaky (${dto.nextStageName ?: "—"}) ýagdaýy · " +
                    "Dowam eden: ${passedSummary.continuedNextStageCount} · Taşlan: ${passedSummary.didNotContinueCount}",
                    color = Green, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                )
            }
            // Same key scheme as the failed section, with its own prefix.
            items(passedSummary.students, key = { "p${it.studentId}-${it.currentClassId}" }) {
                ProgressionCard(it, onStudentClick)
            }
        }
    }
}

/** A grade list: its students (a tap opens one); for a list that allows it, Dcoin for the checked students. */
@Composable
private fun GradeListSheet(list: GradeList, title: String?, repository: ReportsRepository, onDismiss: () -> Unit, onPick: (Int) -> Unit) {
    // Scope for the award request, so the request outlives the submit click handler.
    val scope = rememberCoroutineScope()
    // The selection, award mode, reason text and amount are keyed on the list, so opening another
    // list starts fresh. The sending flag and the loaded reasons are not keyed, so they persist
    // while the sheet stays open.
    val selected = remember(list) { mutableStateListOf<Int>() }
    val awarding = remember(list) { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val reasons = remember { mutableStateOf<List<DcoinReasonDto>>(emptyList()) }
    // The default reason text embeds the stage title, or nothing when the title is null.
    val reason = remember(list) { mutableStateOf("Synagda ýokary netije (${title.orEmpty()})") }
    // The default award is 20 per student.
    val amount = remember(list) { mutableStateOf(20) }
    // Re-runs whenever award mode toggles, but fetches only when entering award mode with no
    // reasons loaded yet. On failure the list stays empty, the preset picker stays hidden, and the
    // next entry into award mode tries again.
    LaunchedEffect(awarding.value) {
        if (awarding.value && reasons.value.isEmpty()) repository.getAwardReasons().onSuccess { reasons.value = it }
    }
    // The same sheet swaps between two bodies: the award form while awarding, the student list
    // otherwise. Dismissing the award form returns to the list. Submit sets the sending flag
    // before launching, so progress shows at once, and passes the ids with repeats removed.
    if (awarding.value) {
        DzFormSheet(
            title = "Dcoin bilen sylaglamak", onDismiss = { awarding.value = false }, submitLabel = "Ber", submitting = sending.value,
            submitEnabled = selected.isNotEmpty() && amount.value > 0 && reason.value.isNotBlank(),
            onSubmit = {
                sending.value = true
                scope.launch { awardGradeListCashback(repository, selected.distinct(), amount, reason, onDismiss, awarding, sending) }
            },
        ) { gradeListSheetContent(selected.distinct(), reasons, reason, amount) }
    } else {
        // List mode; dismissing it clears the screen's grade list state and closes the sheet.
        DzFormSheet(title = list.title, onDismiss = onDismiss) {
            // A row tap reports only the student id, which the screen routes through
            // openStudentDetail.
            GradeListSheetContent(list, list.rows, scope, selected, awarding) { onPick(it.studentId) }
        }
    }
}


// ─── Top card: stage filter ─────────────────────────────────────────────────
@Composable
private fun PerformanceStageFilter(
    repository: ReportsRepository,
    stageState: MutableState<Int?>,
) {
    // The picked stage id is written into the screen's stage state, which is the key for loading
    // the report.
    StageFilterSelect(repository, stageState.value, { stageState.value = it })
}

// ─── Filter chips ───────────────────────────────────────────────────────────
@Composable
private fun PerformanceFilterChips(
    filterState: MutableState<String>,
    report: PerformanceReportDto,
    failedSummary: FailPerformanceSummaryDto,
    passedSummary: PassPerformanceSummaryDto,
) {
    // Seven chips in a fixed order. The counts in the labels come from the summary totals and list
    // sizes, and "passed" is handled by the else branch of labelOf.
    DzFilterChips(
        keys = listOf("teachers", "classes", "midterm", "tryHarder", "retake", "failed", "passed"),
        activeKey = filterState.value,
        onKeyChange = { filterState.value = it },
        labelOf = { key ->
            when (key) {
                "teachers" -> "Mugallymlar"
                "failed" -> "Geçmedikler (${failedSummary.totalFailedCount})"
                "retake" -> "Gaýtadan synag (${report.retakeCandidates.size})"
                "tryHarder" -> "Tijenmeliler (${report.tryHarderStudents.size})"
                "classes" -> "Toparlar"
                "midterm" -> "Synag 1 vs 2"
                else -> "Geçenler (${passedSummary.totalPassedCount})"
            }
        },
    )
}

// Closes the open grade list and navigates to the tapped student.
private fun openStudentDetail(
    onNavigate: (AppRoute) -> Unit,
    selectedGradesState: MutableState<GradeList?>,
    studentId: Int,
) {
    // Clears the sheet state before navigating, so the grade list closes as navigation starts.
    selectedGradesState.value = null
    onNavigate(AppRoute.StudentDetail(studentId))
}

// ─── SMS templates ──────────────────────────────────────────────────────────
// Template variables; the student name is shortened to its first two words.
private fun smsVars(studentName: String, subject: String?, g1: Int, g2: Int): Map<String, String> = mapOf(
    "student" to studentName.split(' ').filter { it.isNotBlank() }.take(2).joinToString(" "),
    "subject" to (subject ?: ""),
    "grade1" to g1.toString(),
    "grade2" to g2.toString(),
)

/**
 * Always builds exactly two groups, dropped and then improved, even when one of them is empty.
 * Rows carry the same variables as the tryHarder rows but no "required".
 */
private fun midtermGroups(
    dropped: List<StudentMidtermDeltaDto>,
    improved: List<StudentMidtermDeltaDto>,
): List<SmsGroup> = listOf(
    SmsGroup(
        "dropped",
        "Pese gaçanlar (duýduryş)",
        "Hormatly ene-ata! {student} {subject} dersinden 1-nji synagda {grade1}, 2-nji synagda {grade2} bal aldy. Bahasy pese gaçdy, öý işlerine üns bermegiňizi haýyş edýäris. Ylymkent",
        dzRed,
        dropped.map {
            // The subject placeholder falls back to the class name when the row has no subject.
            SmsRow(
                it.studentId,
                it.recipientName,
                it.smsPhones,
                smsVars(it.studentName, it.subjectName ?: it.className, it.midterm1Grade, it.midterm2Grade),
            )
        },
    ),
    SmsGroup(
        "improved",
        "Ýokarlananlar (höweslendiriji)",
        "Hormatly ene-ata! {student} {subject} dersinden 1-nji synagda {grade1}, 2-nji synagda {grade2} bal alyp, netijesini ep-esli gowulandyrdy. Gutlaýarys! Ylymkent",
        Green,
        improved.map {
            SmsRow(
                it.studentId,
                it.recipientName,
                it.smsPhones,
                smsVars(it.studentName, it.subjectName ?: it.className, it.midterm1Grade, it.midterm2Grade),
            )
        },
    ),
)

// ─── Progression Excel export ───────────────────────────────────────────────
private fun progressionExcel(
    scope: CoroutineScope,
    name: String,
    stageName: String,
    rows: List<StudentProgressionItemDto>,
): DzAction = dzExcelAction(scope, "${name}_$stageName", name, rows, "$name — Excel (.xlsx)") {
    // The file name joins the section name and the stage with an underscore; the sheet takes the
    // section name alone.
    col("Okuwçy") { it.studentName }
    col("Telefon") { it.phone }
    col("Öňki topar") { it.currentClassName }
    col("Ders") { it.subjectName }
    col("Mugallym") { it.teacherName }
    col("Ortaça baha") { it.finalOrAverageGrade }
    col("Geçiş baly") { it.passMark }
    // The outcome is exported as its label text, so an unknown outcome appears under the last
    // label.
    col("Indiki tapgyrda") { outcomeLabel(it.outcome).first }
    col("Täze topary") { it.nextClassName }
}

// Retention percentage bar, coloured by the 80 / 60 / 40 % thresholds.
@Composable
fun RetentionBar(percent: Double) {
    // Bands are checked top down: 65 % takes the second colour, and 39.9 % takes red.
    val color = when {
        percent >= 80.0 -> Green
        percent >= 60.0 -> Color(0xFF3B82F6)
        percent >= 40.0 -> dzOrange
        else -> dzRed
    }
    // maxValue is fixed at 100, so the bar shows the percentage directly.
    DzBarRow(label = "Dowamlylyk", value = percent, maxValue = 100.0, valueLabel = "${DzNum.fmt(percent)}%", color = color)
}

/**
 * Draws one card per distribution row: a header, one pill per score bracket, and a final pill for
 * students without a result, laid out four per line. Every pill passes a GradeList to onNameClick.
 */
@Composable
private fun DistributionRow(
    row: ScoreDistributionRowDto,
    onNameClick: (GradeList) -> Unit,
) {
    DzCard {
        // Header: title and attended count.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(row.title, color = DzNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(
                "  (${row.attendedCount} okuwçy)",
                color = DzMuted,
                fontSize = 12.sp,
            )
        }
        // Each pill: (labels to click handler) to accent color.
        val pills = row.brackets.map { b ->
            val color = parseHex(b.badgeColor) ?: DzTeal
            // The three texts are the range label, the count shown large, and the percentage below
            // it.
            val labels = Triple(b.rangeLabel, b.studentCount.toString(), DzNum.fmt(b.percentage) + "%")
            val onClick: () -> Unit = remember(onNameClick, row, b, color) {
                {
                    // Only brackets whose minimum score is 85 or more allow Dcoin; every bracket
                    // list shows grades.
                    onNameClick(
                        GradeList(
                            title = "${row.title}: ${b.rangeLabel} (${b.studentCount} okuwçy)",
                            rows = b.students,
                            color = color,
                            showGrade = true,
                            allowsDcoin = b.minScore >= 85,
                        )
                    )
                }
            }
            (labels to onClick) to color
        }
        // Not-attended pill last.
        val notAttLabels = Triple(
            if (row.key == "average") "Ortaça çykmadyk" else "Gatnaşmadyk",
            row.notAttended.size.toString(),
            "okuwçy",
        )
        // The not-attended list hides grades and never allows Dcoin. Its title wording depends on
        // whether the row key is "average".
        val notAttOnClick: () -> Unit = remember(onNameClick, row) {
            {
                onNameClick(
                    GradeList(
                        title = "${row.title}: ${if (row.key == "average") "ortaça bahasy çykmadyklar" else "synaga gatnaşmadyklar"} (${row.notAttended.size})",
                        rows = row.notAttended,
                        color = DzMuted,
                        showGrade = false,
                        allowsDcoin = false,
                    )
                )
            }
        }
        // The pill count is the number of brackets plus one.
        val allItems = pills + listOf((notAttLabels to notAttOnClick) to DzMuted)
        // Chunks of four keep each pill at a quarter width. With 6 brackets there are 7 pills: a
        // row of 4, then a row of 3 padded with one spacer.
        for (item in allItems.chunked(4)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for ((entry, accent) in item) {
                    val (labels, onClick) = entry
                    // The whole pill is the tap target, through Surface's onClick.
                    Surface(
                        onClick = onClick,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFF9FAFB),
                        border = BorderStroke(1.dp, Color(0xFFF3F4F6)),
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 2.dp, vertical = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                labels.first,
                                color = DzMuted,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                            )
                            Text(
                                labels.second,
                                color = accent,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Black,
                            )
                            Text(labels.third, color = accent, fontSize = 10.sp)
                        }
                    }
                }
                // pad remaining cells so the last short row still aligns.
                repeat(4 - item.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** [DistributionRow] in the report list: a tapped pill opens its grade list when [canViewGrades]. */
@Composable
internal fun DzScoreDistRow(row: ScoreDistributionRowDto, canViewGrades: Boolean, gradeList: MutableState<GradeList?>) =
    DistributionRow(row, onNameClick = { if (canViewGrades) gradeList.value = it })

// Body of the grade list sheet: a summary line, a reason picker, a text input and a number input.
@Composable
internal fun ColumnScope.gradeListSheetContent(
    list: List<*>,
    reasonsState: MutableState<List<DcoinReasonDto>>,
    titleState: MutableState<String>,
    amountState: MutableState<Int>,
) {
    // Only the size of the list is used. The caller passes the selection with repeats removed, so
    // the count matches the ids sent.
    Text(
        "${list.size} okuwça Dcoin beriler (gaznadan).",
        color = DzMuted,
        fontSize = 13.sp,
    )
    // The preset picker appears only after reasons have loaded.
    if (reasonsState.value.isNotEmpty()) {
        // A preset shows as chosen only while the reason text equals its title exactly; editing
        // the text clears the shown choice.
        val selected0 = reasonsState.value.firstOrNull { it.title == titleState.value }
        // Choosing a preset copies its title and, when positive, its default amount truncated
        // toward zero, so 12.7 becomes 12. A zero default keeps the current amount.
        DzSelect(
            label = "Taýýar sebäpler",
            options = reasonsState.value,
            value = selected0,
            onChange = { r ->
                titleState.value = r.title
                if (r.defaultAmount > 0.0) amountState.value = r.defaultAmount.toInt()
            },
            labelOf = { it.title },
        )
    }
    DzInput(titleState.value, { titleState.value = it }, "Sebäp", singleLine = true)
    // The input bounds the per-student amount to 1 to 1000, and the award form's submit also
    // requires a positive amount.
    DzNumberInput("Mukdary (her okuwça)", amountState.value, { amountState.value = it }, min = 1, max = 1000)
}

// Content of the grade list sheet: the select-all and Dcoin controls, the export button,
// and one tappable row per student with its checkbox, name and grade.
@Composable
internal fun ColumnScope.GradeListSheetContent(
    list: GradeList,
    students: List<StudentGradeBriefDto>,
    scope: CoroutineScope,
    selected: SnapshotStateList<Int>,
    sheetVisible: MutableState<Boolean>,
    onOpenStudent: (StudentGradeBriefDto) -> Unit,
) {
    // Select-all toggle and Dcoin button
    if (list.allowsDcoin && students.isNotEmpty()) {
        // Shown only for lists that allow Dcoin and have students.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label compares counts to tell whether every student is selected.
            Text(
                text = if (selected.size == students.size) "Saýlananlary aýyr" else "Hemmesini saýla",
                color = DzTeal,
                fontSize = 13.sp,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // When every student is selected, the tap clears the selection; otherwise
                        // it clears and then adds every id. A partial selection therefore becomes
                        // full without repeats: with 2 of 5 checked, one tap gives 5 and the next
                        // gives none.
                        val allChecked = selected.size == students.size
                        selected.clear()
                        if (!allChecked) selected.addAll(students.map { it.studentId })
                    },
            )
            // Sets GradeListSheet's awarding flag, which switches the sheet to the award form.
            // Disabled until at least one student is checked.
            DzButton(
                text = "Dcoin ber (${selected.size})",
                onClick = { sheetVisible.value = true },
                enabled = selected.isNotEmpty(),
                small = true,
            )
        }
    }

    // An empty list shows a note and no export button.
    if (students.isEmpty()) {
        Text("Sanaw boş", color = DzMuted)
    } else {
        DzButton(
            text = "Excel (.xlsx)",
            onClick = { exportGradeList(scope, list, students) },
            modifier = Modifier.fillMaxWidth(),
            outlined = true,
        )
    }

    // Rows are composed all at once inside the sheet's column, not lazily.
    students.forEach { student ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenStudent(student) }
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Checkboxes appear only in Dcoin lists. Ticking one goes through toggleStudent,
            // separately from the row tap, which opens the student.
            if (list.allowsDcoin) {
                Checkbox(
                    checked = selected.contains(student.studentId),
                    onCheckedChange = { toggleStudent(selected, student.studentId, it) },
                    colors = CheckboxDefaults.colors(checkedColor = DzTeal),
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    student.studentName,
                    color = DzNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Joins whichever parts are present; a blank phone is left out.
                Text(
                    listOfNotNull(student.className, student.subjectName, student.phone?.takeIf { it.isNotBlank() })
                        .joinToString(" · "),
                    color = DzMuted,
                    fontSize = 11.sp,
                )
            }
            // Lists from the not-attended pill set showGrade to false, so no grade appears.
            if (list.showGrade) {
                Text(
                    "${student.grade}",
                    color = list.color,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}

// This excerpt is the closing portion of a larger file of screen helpers. It holds the
// progression card, the grade list sheet's export and selection helpers and the state
// setters, plus one shared colour. Members it relies on, declared elsewhere in the file:
// private fun outcomeLabel(o: String): Pair<String, Color>
// fun gradeColor(grade: Double, passMark: Int): Color
// fun PerformanceReportScreen(repository: ReportsRepository, sessionRepository: SessionRepository, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit)
// internal fun RetentionBar(d: Double)
// internal fun DistributionRow(dto: ScoreDistributionRowDto, onSelect: (GradeList) -> Unit)
// private fun GradeListSheet(list: GradeList, title: String, repository: ReportsRepository, onDismiss: () -> Unit, onPick: (Int) -> Unit)


@Composable
internal fun ProgressionCard(dto: StudentProgressionItemDto, onNavigate: (AppRoute) -> Unit) {
    // Chip label and colour come from the outcome, with unknown outcomes shown under the last
    // label.
    val (label, color) = outcomeLabel(dto.outcome)
    // Tapping anywhere on the card opens the student.
    DzCard(onClick = { onNavigate(AppRoute.StudentDetail(dto.studentId)) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(dto.studentName, modifier = Modifier.weight(1f), color = DzNavy, fontWeight = FontWeight.Bold)
            // Ahyrky ýa-da orta baha + 'G' - gaýtalanan ders üçin
            val gradeTxt = DzNum.fmt(dto.finalOrAverageGrade) + if (dto.hasRetake) " (G)" else ""
            // Colour uses the row's own pass mark: with a passMark of 50, a grade of 46 is orange.
            Text(gradeTxt, color = gradeColor(dto.finalOrAverageGrade, dto.passMark), fontWeight = FontWeight.Black)
        }
        // Joins the class, subject and teacher names that are present.
        Text(
            listOfNotNull(dto.currentClassName, dto.subjectName, dto.teacherName).joinToString(" · "),
            color = DzMuted, fontSize = 12.sp
        )
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
            DzChip(label, Color.White, color)
            // The link appears only when the name is non-blank and the id is present; the !! below
            // rests on this check. The link's own clickable takes the tap and opens the class
            // instead of the student.
            if (!dto.nextClassName.isNullOrBlank() && dto.nextClassId != null) {
                Text(
                    "  → ${dto.nextClassName}",
                    color = Green,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onNavigate(AppRoute.ClassDetail(dto.nextClassId!!)) }
                )
            }
        }
        // The phone line appears only when a non-blank phone is present.
        if (!dto.phone.isNullOrBlank()) {
            Text("📞 ${dto.phone}", color = DzMuted, fontSize = 11.sp)
        }
    }
}

/** Card of a student who needs a high third midterm to pass the course; a tap opens the student. */
@Composable
internal fun DzTryHarderCard(dto: StudentTryHarderDto, onNavigate: (AppRoute) -> Unit) {
    DzCard(onClick = { onNavigate(AppRoute.StudentDetail(dto.studentId)) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(dto.studentName, modifier = Modifier.weight(1f), color = DzNavy, fontWeight = FontWeight.Bold)
            // Shows the raw required grade, without the cap of 100 used in the SMS text.
            DzChip("3-nji synagda gerek: ${dto.requiredThirdGrade}", DzOrange)
        }
        Text(listOfNotNull(dto.className, dto.subjectName, dto.teacherName).joinToString(" · "), color = DzMuted, fontSize = 12.sp)
        // Both midterm grades and the pass mark, which together explain the required value.
        Text("Synag 1: ${dto.midterm1Grade} · Synag 2: ${dto.midterm2Grade} · Geçiş baly: ${dto.passMark}", color = DzNavy, fontSize = 12.sp)
    }
}

/** Card of one teacher's average grade and how many of their students went on to the next stage. */
@Composable
internal fun DzTeacherCard(dto: TeacherPerformanceRankDto) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(dto.teacherName, modifier = Modifier.weight(1f), color = DzTeal, fontWeight = FontWeight.Bold)
            // The average score is formatted with DzNum.fmt, as elsewhere in the report.
            DzChip("⭐ ${DzNum.fmt(dto.averageScore)}", DzTeal)
        }
        Text("${dto.classCount} topar · ${dto.studentCount} okuwçy", color = DzMuted, fontSize = 12.sp)
        Text("Dowam eden: ${dto.continuedNextStageCount} · Dowam etmedik: ${dto.didNotContinueCount}", color = DzNavy, fontSize = 12.sp)
        // Coloured by RetentionBar's 80, 60 and 40 % thresholds.
        RetentionBar(dto.retentionRatePercentage)
    }
}

private fun setStringState(state: MutableState<String>, value: String) { state.value = value }
private fun setIntState(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setGradeListState(state: MutableState<GradeList?>, value: GradeList?) { state.value = value }
private fun setSheetStringState(state: MutableState<String?>, value: String?) { state.value = value }
private fun setReasonsState(state: MutableState<List<DcoinReasonDto>>, reasons: List<DcoinReasonDto>) { state.value = reasons }
private fun setSmsGroupsState(state: MutableState<Pair<String, List<SmsGroup>>?>, value: Pair<String, List<SmsGroup>>?) { state.value = value }

/**
 * Adds the id on check and removes one occurrence on uncheck. The Checkbox offers a check only for
 * an id that is not already selected.
 */
internal fun toggleStudent(selected: SnapshotStateList<Int>, studentId: Int, isChecked: Boolean) {
    if (isChecked) selected.add(studentId) else selected.remove(studentId)
}

private fun selectStudent(onPick: (Int) -> Unit, studentId: Int) {
    onPick(studentId)
}

/**
 * Sanawy Excel faýly hökmünde paýlaşýar. Baha sütüni diňe [GradeList.showGrade] bolanda goşulýar.
 */
internal fun exportGradeList(
    scope: CoroutineScope,
    list: GradeList,
    rows: List<StudentGradeBriefDto>
) {
    // The list title doubles as the file name, the sheet name is fixed, and rows keep the order of
    // the list.
    scope.shareExcel(list.title, "Sanaw", rows) {
        col("Okuwçy") { it.studentName }
        col("Topar") { it.className }
        col("Ders") { it.subjectName }
        col("Telefon") { it.phone }
        if (list.showGrade) col("Baha") { it.grade }
    }
}
