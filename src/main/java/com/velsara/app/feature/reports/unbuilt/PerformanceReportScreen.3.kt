package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzSectionHeader
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.PerformanceReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlin.math.min

@Composable
fun PerformanceReportScreen(
    repository: ReportsRepository,
    canViewGrades: Boolean = false,
    canSendSms: Boolean = false,
    onBack: () -> Unit,
    onStudentClick: (StudentPerformanceDto) -> Unit = {}
) {
    val filterState = remember { mutableStateOf<Int?>(null) }
    // "pass" has no branch of its own below; it is served by the else branch.
    val tabState = remember { mutableStateOf("pass") }
    val gradeListState = remember { mutableStateOf<GradeList?>(null) }
    val smsState = remember { mutableStateOf<Pair<String, List<SmsGroup>>?>(null) }
    var report by remember { mutableStateOf<PerformanceReportDto?>(null) }

    // Keyed on the filter, so each filter change cancels any load still running and fetches again.
    // The previous report stays on screen until the new one arrives, because it is never reset to
    // null here.
    LaunchedEffect(repository, filterState.value) {
        report = repository.performanceReport(filterState.value)
    }

    ReportScaffold(onBack = onBack) {
        buildReportItems(
            dto = report,
            repository = repository,
            filterState = filterState,
            canViewGrades = canViewGrades,
            gradeListState = gradeListState,
            tabState = tabState,
            onStudentClick = onStudentClick,
            canSendSms = canSendSms,
            smsState = smsState
        )
    }

    // Dialogs sit outside the list and appear whenever their state is non-null.
    gradeListState.value?.let { gradeList ->
        GradeListDialog(gradeList, onDismiss = { gradeListState.value = null })
    }
    smsState.value?.let { (title, groups) ->
        BulkSmsSheet(title = title, groups = groups, repository = repository, onDismiss = { smsState.value = null })
    }
}

private val Green = Color(0xFF16A34A)
private val Indigo = Color(0xFF4338CA)

// Report list: the filter card, the summary tiles, the score distribution and the per-tab sections with their SMS actions.
internal fun LazyListScope.buildReportItems(
    dto: PerformanceReportDto?,
    repository: ReportsRepository,
    filterState: MutableState<Int?>,
    canViewGrades: Boolean,
    gradeListState: MutableState<GradeList?>,
    tabState: MutableState<String>,
    onStudentClick: (StudentPerformanceDto) -> Unit,
    canSendSms: Boolean,
    smsState: MutableState<Pair<String, List<SmsGroup>>?>
) {
    item(key = "filters") {
        DzCard { filtersCardContent(repository, filterState, this) }
    }

    // The filter card is emitted before this return, so it stays usable while the first report
    // loads. Nothing else is shown until then.
    if (dto == null) return

    val failedSummary = dto.failedStudentsSummary
    val passedSummary = dto.passedStudentsSummary
    // Entries with delta exactly 0 land in neither list, yet they still count in the total tile
    // further down.
    val improved = dto.midtermSignificantChanges.filter { it.delta > 0 }
    val dropped = dto.midtermSignificantChanges.filter { it.delta < 0 }

    // Shown only when some, but not all, classes have all three exams entered. Nothing is shown
    // when there are no classes.
    if (dto.classCount > 0 && dto.completedClassCount < dto.classCount) {
        item(key = "a1") {
            DzAlert(
                "${dto.classCount} topary\u0148 ${dto.completedClassCount}-sinde 3 synag girizildi." +
                " Ge\u00e7enler / Ge\u00e7medikler di\u0148e 3 synagy tamamlanan toparlar bo\u00fdun\u00e7a hasaplan\u00fdar.",
                AlertType.INFO
            )
        }
    }
    // Warns only when a stage is selected but no next stage name is set.
    if (dto.nextStageName.isNullOrBlank() && dto.stageId != null) {
        item(key = "a2") {
            DzAlert("Indiki tapgyr däl. iki sany topar täzeden gurnaň.", AlertType.WARNING)
        }
    }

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
    items(dto.distributionRows, key = { "dist-${it.key}" }) { DzScoreDistRow(it, canViewGrades, gradeListState) }

    item(key = "tabs") {
        tabsContent(dto, failedSummary, passedSummary, tabState)
    }

    // The tab is read while building the list, so switching tabs rebuilds the items. Any unknown
    // value, including the initial "pass", falls through to the passed-students branch.
    val tab = tabState.value

    when (tab) {
        "failed" -> {
            item(key = "fk") {
                Text(
                    "Synagdan geçmedik okuwçylaryň indiki tapgyrdaky (${dto.nextStageName ?: "—"}) ýagdaýy · " +
                    "Gaýtalaýan: ${failedSummary.repeatedInNextStageCount} · Taşlan: ${failedSummary.droppedOutCount}",
                    color = dzRed, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                )
            }
            // Keys pair the student with the current class because one student can appear in
            // several classes. A lazy list rejects duplicate keys. Each section also has its own
            // prefix (f, r, h, m, p…), so keys never clash when the tab changes.
            items(failedSummary.students, key = { "f${it.studentId}-${it.currentClassId}" }) {
                ProgressionCard(it, onStudentClick)
            }
        }
        "retake" -> {
            item(key = "rth") { DzSectionHeader("TASSYRNAMA · Üýtgeşik synaglar üçin kanun ýolbaşçylygy") }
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
                    if (canSendSms && dto.tryHarderStudents.isNotEmpty()) {
                        // Keyed on the report so the handler never sends rows from an earlier
                        // report.
                        val onSend = remember(dto) {
                            {
                                val orange = dzOrange
                                val rows = dto.tryHarderStudents.map { d ->
                                    SmsRow(d.studentId, d.recipientName, d.smsPhones,
                                        smsVars(d.studentName, d.subjectName ?: d.className, d.midterm1Grade, d.midterm2Grade) +
                                        ("required" to min(100, d.requiredThirdGrade).toString()))
                                }
                                // A non-null value opens the SMS dialog drawn by the screen.
                                // Dismissing it sets the value back to null.
                                smsState.value = "Tijenmeliler — ene-atalara SMS" to listOf(SmsGroup(
                                    "tryHarder", "Tijenmeliler",
                                    "Hormatly ene-ata! {student} {subject} kursuny tamamlamak üçin 3-nji synagda azyndan {required} bal almaly. Taýýarlyga üns bermegiňizi haýyş edýäris. Bilimyoly",
                                    orange, rows, null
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
            // Students who need the highest third grade are listed first.
            items(dto.tryHarderStudents.sortedByDescending { it.requiredThirdGrade }, key = { "h${it.studentId}-${it.classId}" }) {
                DzTryHarderCard(it, onStudentClick)
            }
        }
        "midterm" -> {
            item(key = "mh") {
                Column {
                    Text("Bahasy 20 baldan köp ýokarlanan ýa-da pese gaçan okuwçylar.", color = dzMuted, fontSize = 11.sp)
                    if (canSendSms && dto.midtermSignificantChanges.isNotEmpty()) {
                        // Both lists are rebuilt on every pass, but List equality compares
                        // contents. The handler is only recreated when the filtered entries
                        // actually change.
                        val onSend = remember(dropped, improved) {
                            {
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
            // sortedBy is stable: drops come first, then the rest, and each group keeps its order
            // from the report.
            items(dto.midtermSignificantChanges.sortedBy { if (it.delta < 0) 0 else 1 }, key = { "m${it.studentId}-${it.classId}" }) {
                DzMidtermCard(it, onStudentClick)
            }
        }
        "classes" -> {
            // Highest class average first.
            items(dto.classRankings.sortedByDescending { it.avgGrade }, key = { "c${it.classId}" }) {
                DzClassRankCard(it, onStudentClick)
            }
        }
        "teachers" -> {
            item(key = "th") { DzSectionHeader("TASSYRNAMA · Mugallymlar boýunça ortaça baha (topar ösüşi)") }
            items(dto.teacherRankings.sortedByDescending { it.avgGrade }, key = { "t${it.teacherId}" }) {
                DzTeacherCard(it)
            }
        }
        else -> {
            item(key = "pk") {
                Text(
                    "Synagdan geçen okuwçylaryň indiki tapgyrdaky (${dto.nextStageName ?: "—"}) ýagdaýy · " +
                    "Dowam eden: ${passedSummary.continuedNextStageCount} · Taşlan: ${passedSummary.didNotContinueCount}",
                    color = Green, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                )
            }
            items(passedSummary.students, key = { "p${it.studentId}-${it.currentClassId}" }) {
                ProgressionCard(it, onStudentClick)
            }
        }
    }
}
