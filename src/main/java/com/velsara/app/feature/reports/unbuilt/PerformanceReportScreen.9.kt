package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.shareExcel
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.DcoinReasonDto
import com.velsara.app.feature.reports.data.StudentGradeBriefDto
import com.velsara.app.feature.reports.data.StudentProgressionItemDto
import com.velsara.app.feature.reports.data.StudentTryHarderDto
import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto
import kotlinx.coroutines.CoroutineScope

// This excerpt is the closing portion of a larger file of screen helpers. It holds the
// progression card, the grade list sheet's export and selection helpers and the state
// setters, plus one shared colour. Members it relies on, declared elsewhere in the file:
// private fun outcomeLabel(o: String): Pair<String, Color>
// fun gradeColor(grade: Double, passMark: Int): Color
// fun PerformanceReportScreen(repository: ReportsRepository, sessionRepository: SessionRepository, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit)
// internal fun RetentionBar(d: Double)
// internal fun DistributionRow(dto: ScoreDistributionRowDto, onSelect: (GradeList) -> Unit)
// private fun GradeListSheet(list: GradeList, title: String, repository: ReportsRepository, onDismiss: () -> Unit, onPick: (Int) -> Unit)

private val Green = Color(0xFF16A34A)

@Composable
internal fun ProgressionCard(dto: StudentProgressionItemDto, onNavigate: (AppRoute) -> Unit) {
    val (label, color) = outcomeLabel(dto.outcome)
    // Tapping the card opens the student. The next-class text has its own click target, which
    // opens the class instead.
    DzCard(onClick = { onNavigate(AppRoute.StudentDetail(dto.studentId)) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(dto.studentName, modifier = Modifier.weight(1f), color = DzNavy, fontWeight = FontWeight.Bold)
            // Ahyrky ýa-da orta baha + 'G' - gaýtalanan ders üçin
            val gradeTxt = DzNum.fmt(dto.finalOrAverageGrade) + if (dto.hasRetake) " (G)" else ""
            // The colour is judged against this row's own pass mark.
            Text(gradeTxt, color = gradeColor(dto.finalOrAverageGrade, dto.passMark), fontWeight = FontWeight.Black)
        }
        // Null parts are skipped, so no separator is left dangling. If all three are null, the
        // line is empty.
        Text(
            listOfNotNull(dto.currentClassName, dto.subjectName, dto.teacherName).joinToString(" · "),
            color = DzMuted, fontSize = 12.sp
        )
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
            DzChip(label, Color.White, color)
            // The next-class link needs both a non-blank name and an id. The `!!` in its click
            // handler depends on this check.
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
        // The phone line is left out entirely when the number is null or blank.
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
            DzChip("3-nji synagda gerek: ${dto.requiredThirdGrade}", DzOrange)
        }
        Text(listOfNotNull(dto.className, dto.subjectName, dto.teacherName).joinToString(" · "), color = DzMuted, fontSize = 12.sp)
        Text("Synag 1: ${dto.midterm1Grade} · Synag 2: ${dto.midterm2Grade} · Geçiş baly: ${dto.passMark}", color = DzNavy, fontSize = 12.sp)
    }
}

/** Card of one teacher's average grade and how many of their students went on to the next stage. */
@Composable
internal fun DzTeacherCard(dto: TeacherPerformanceRankDto) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(dto.teacherName, modifier = Modifier.weight(1f), color = DzTeal, fontWeight = FontWeight.Bold)
            DzChip("⭐ ${DzNum.fmt(dto.averageScore)}", DzTeal)
        }
        Text("${dto.classCount} topar · ${dto.studentCount} okuwçy", color = DzMuted, fontSize = 12.sp)
        Text("Dowam eden: ${dto.continuedNextStageCount} · Dowam etmedik: ${dto.didNotContinueCount}", color = DzNavy, fontSize = 12.sp)
        RetentionBar(dto.retentionRatePercentage)
    }
}

/**
 * Each setter writes the state directly, so composables that read it recompose.
 */
private fun setStringState(state: MutableState<String>, value: String) { state.value = value }
private fun setIntState(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setGradeListState(state: MutableState<GradeList?>, value: GradeList?) { state.value = value }
private fun setSheetStringState(state: MutableState<String?>, value: String?) { state.value = value }
private fun setReasonsState(state: MutableState<List<DcoinReasonDto>>, reasons: List<DcoinReasonDto>) { state.value = reasons }
private fun setSmsGroupsState(state: MutableState<Pair<String, List<SmsGroup>>?>, value: Pair<String, List<SmsGroup>>?) { state.value = value }

private fun toggleStudent(selected: SnapshotStateList<Int>, studentId: Int, isChecked: Boolean) {
    // The add does not check whether the id is already there. The remove drops a single matching
    // entry.
    if (isChecked) selected.add(studentId) else selected.remove(studentId)
}

private fun selectStudent(onPick: (Int) -> Unit, studentId: Int) {
    onPick(studentId)
}

/**
 * Sanawy Excel faýly hökmünde paýlaşýar. Baha sütüni diňe [GradeList.showGrade] bolanda goşulýar.
 */
private fun exportGradeList(
    scope: CoroutineScope,
    list: GradeList,
    rows: List<StudentGradeBriefDto>
) {
    // The file is titled with the list's title and has a single sheet named "Sanaw". Rows are
    // written in the order given.
    shareExcel(scope, list.title, "Sanaw", rows) {
        col("Okuwçy") { it.studentName }
        col("Topar") { it.className }
        col("Ders") { it.subjectName }
        col("Telefon") { it.phone }
        // This column is added only when showGrade is set, so the exported sheet has four or five
        // columns depending on the list.
        if (list.showGrade) col("Baha") { it.grade }
    }
}
