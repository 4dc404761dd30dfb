package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FailPerformanceSummaryDto
import com.velsara.app.feature.reports.data.PassPerformanceSummaryDto
import com.velsara.app.feature.reports.data.PerformanceReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.ScoreDistributionRowDto
import com.velsara.app.feature.reports.data.StudentMidtermDeltaDto
import com.velsara.app.feature.reports.data.StudentProgressionItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * This green is shared by the "improved" SMS group and the top retention band.
 */
private val Green = Color(0xFF16A34A)

// ─── Top card: stage filter ─────────────────────────────────────────────────
@Composable
private fun PerformanceStageFilter(
    repository: ReportsRepository,
    stageState: MutableState<Int?>,
) {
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
    // The key order here is the chip order. Any key not matched below, including "passed", falls
    // to the else label, so a new key needs its own branch.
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
    // The open grade list is cleared before navigating, so the sheet is already closed when the
    // detail screen opens and is not shown again on return.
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
 * The {student}, {subject}, {grade1} and {grade2} placeholders in both templates must match the
 * keys produced by smsVars.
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
    // The sheet columns appear in this order. The file name joins the export name and the stage
    // name with an underscore.
    col("Okuwçy") { it.studentName }
    col("Telefon") { it.phone }
    col("Öňki topar") { it.currentClassName }
    col("Ders") { it.subjectName }
    col("Mugallym") { it.teacherName }
    col("Ortaça baha") { it.finalOrAverageGrade }
    col("Geçiş baly") { it.passMark }
    // Only the first element of the outcomeLabel pair goes into the cell.
    col("Indiki tapgyrda") { outcomeLabel(it.outcome).first }
    col("Täze topary") { it.nextClassName }
}

// Retention percentage bar, coloured by the 80 / 60 / 40 % thresholds.
@Composable
fun RetentionBar(percent: Double) {
    // The thresholds are inclusive lower bounds. Exactly 80.0 is green, 79.9 is blue, and anything
    // under 40, including negative values, is red.
    val color = when {
        percent >= 80.0 -> Green
        percent >= 60.0 -> Color(0xFF3B82F6)
        percent >= 40.0 -> dzOrange
        else -> dzRed
    }
    // A maxValue of 100 makes the bar length the percentage itself, so 55.5 fills just over half
    // the bar.
    DzBarRow(label = "Dowamlylyk", value = percent, maxValue = 100.0, valueLabel = "${DzNum.fmt(percent)}%", color = color)
}

@Composable
fun DistributionRow(dto: ScoreDistributionRowDto, onClick: (GradeList) -> Unit) {
    DzCard {
        // Tap opens the details sheet for this score band.
        Row(
            modifier = Modifier.clickable { onClick(dto.grades) }.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column {
                Text(
                    dto.bandLabel,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    dto.statusLabel,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The weighted spacer pushes the count, the "okuwçy" label and the chevron to the
            // trailing edge.
            Spacer(Modifier.weight(1f))
            Text(
                "${dto.count}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text("okuwçy", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The chevron has no content description because the clickable row already carries the
            // action.
            Icon(Icons.Default.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
