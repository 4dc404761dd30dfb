/*
 * Shows a stage report for an optional stage and branch, split across four tabs: per-stage
 * metrics, sub-category trends, where students came from, and a searchable roster. Both filters
 * feed rememberReport, whose loader calls getStagesTrends. The tab, the search text and the row
 * being edited are plain local state. Roster items set editRow, which opens a contact sheet; its
 * save goes through ContactEditSave and then refreshes the report.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.StudentContactPatch
import kotlinx.coroutines.launch

/**
 * Chip colours for the new-students and continued-on-ladder KPIs of the origin tab.
 */
internal val Violet = Color(0xFF7C3AED)
internal val Blue = Color(0xFF2563EB)

/** A Turkmen mobile number: +993 and eight digits, spaces and dashes aside. */
internal fun isNormalPhone(phone: String): Boolean = Regex("""\+993\d{8}""").matches(phone.replace(Regex("[\\s-]"), ""))

/** New against continuing students per main stage, sub-category trends, where a stage's students came from, its roster. */
@Composable
fun StagesReportScreen(
    repository: ReportsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Belongs to the screen, not the sheet, so a save started in the sheet keeps running after the
    // sheet closes.
    val scope = rememberCoroutineScope()
    var stageId by remember { mutableStateOf<Int?>(null) }
    var branchId by remember { mutableStateOf<Int?>(null) }
    // Holds one of the four chip keys below; any value other than the first three falls to the
    // roster branch.
    var tab by remember { mutableStateOf("stages") }
    var query by remember { mutableStateOf("") }
    // A non-null row shows the contact sheet at the end of this function. The roster items receive
    // this state so they can set it, and dismissing the sheet clears it.
    val editRow = remember { mutableStateOf<CategoryStudentRosterItemDto?>(null) }
    // Both filters start null and are passed to getStagesTrends that way until the user picks one.
    val state = rememberReport(stageId, branchId) { repository.getStagesTrends(branchId, stageId) }
    val r = state.data

    ReportScaffold(
        title = L.stagesReport, subtitle = r?.targetStageName, onBack = onBack,
        isLoading = state.isLoading, errorMessage = state.error, onRefresh = state::refresh,
    ) {
        item("filters") {
            DzCard {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StageFilterSelect(repository, stageId, { stageId = it }, Modifier.weight(1f), regularOnly = true)
                    BranchFilterSelect(repository, branchId, { branchId = it }, Modifier.weight(1f))
                }
            }
        }
        // Returning from the scaffold's content leaves only the filter card while the report is
        // missing.
        if (r == null) return@ReportScaffold
        item("tabs") {
            DzFilterChips(
                items = listOf("stages", "trends", "origin", "roster"), selected = tab, onToggle = { tab = it },
                labelFor = { when (it) { "stages" -> "Tapgyrlar"; "trends" -> "Ugurlar"; "origin" -> "Gelip çykyşy"; else -> "Sanaw (${r.studentRoster.size})" } },
            )
        }
        val stages = r.stageMetrics
        when (tab) {
            "stages" -> {
                item("note", content = ComposableSingletonsStagesReportScreenKt.mainStagesNote)
                // Largest totalEnrollments among the stages, handed to every stage item; 40 and 25
                // give 40.0, and an empty list gives 0.0.
                val max = stages.maxOfOrNull { it.totalEnrollments }?.toDouble() ?: 0.0
                items(stages.size, key = StageKeyLambda2({ "st${it.stageId}" }, stages),
                    contentType = StageContentTypeLambda3({ null }, stages)) { i -> StageItemLambda4(stages, max)(this, i) }
            }
            "trends" -> {
                // Trend items also receive the stage metrics.
                val trends = r.subCategoryTrends
                items(trends.size, key = TrendKeyLambda6({ "tr${it.subCategoryKey}" }, trends),
                    contentType = TrendContentTypeLambda7({ null }, trends)) { i -> TrendItemLambda8(trends, stages)(this, i) }
            }
            "origin" -> {
                val o = r.originBreakdown
                // Without an origin breakdown, the tab only shows a no-attendance note.
                if (o == null) item("none", content = ComposableSingletonsStagesReportScreenKt.noAttendanceText)
                else {
                    item("okpi") {
                        DzKpiGrid(listOf(
                            Triple("Täze", "${o.newStudentsCount} (${DzNum.fmt(o.newStudentsPercentage)}%)", Blue),
                            Triple("Dowam edýän", "${o.returningStudentsCount} (${DzNum.fmt(o.returningStudentsPercentage)}%)", DzTeal),
                            Triple("Basgançakda dowam", "${o.continuedOnLadderCount} (${DzNum.fmt(o.continuedOnLadderPercentage)}%)", Violet),
                            Triple("Şol kursy gaýtalaýar", "${o.repeatedSameCourseCount} (${DzNum.fmt(o.repeatedSameCoursePercentage)}%)", DzOrange),
                        ))
                    }
                    // Keys carry a per-tab prefix (st, tr, ps, ro) so ids from different lists
                    // never collide; within this list, each previous stageId must be unique.
                    items(o.previousStages.size, key = { "ps${o.previousStages[it].stageId}" },
                        contentType = { OriginNoTypeLambda1(o.previousStages[it]) }) { i -> DzCard { StagesReportOriginItem(o.previousStages[i]) } }
                }
            }
            else -> {
                item("search") { DzSearchField(value = query, onValueChange = { query = it }, placeholder = "Talyp gözle...") }
                // A blank search keeps every student; otherwise fullName must contain the text
                // ignoring case, so "an" matches a name containing "An".
                val rows = r.studentRoster.filter { query.isBlank() || it.fullName.contains(query, ignoreCase = true) }
                items(rows.size, key = RosterKeyLambda14({ "ro${it.studentId}" }, rows),
                    contentType = RosterContentTypeLambda15({ null }, rows)) { i ->
                    RosterItemLambda16(rows, sessionRepo.can("StudentsManage"), onNavigate, editRow)(this, i)
                }
            }
        }
    }

    // remember(row) resets each field to the chosen row's values whenever another row is opened;
    // null values start as empty strings.
    editRow.value?.let { row ->
        val phone = remember(row) { mutableStateOf(row.mobilePhone.orEmpty()) }
        val phone2 = remember(row) { mutableStateOf(row.phone2.orEmpty()) }
        val region = remember(row) { mutableStateOf(row.addressRegion.orEmpty()) }
        val school = remember(row) { mutableStateOf(row.school.orEmpty()) }
        val saving = remember(row) { mutableStateOf(false) }
        // On submit, saving turns on first so the sheet shows progress. The four fields are then
        // trimmed into a StudentContactPatch, and ContactEditSave gets a callback that closes the
        // sheet and refreshes the report, plus the region, school and saving states.
        DzFormSheet(
            title = row.fullName, onDismiss = { editRow.value = null },
            submitLabel = "Ýatda sakla", submitting = saving.value,
            onSubmit = {
                saving.value = true
                val patch = StudentContactPatch(mobilePhone = phone.value.trim(), phone2 = phone2.value.trim(),
                    addressRegion = region.value.trim(), school = school.value.trim())
                scope.launch { ContactEditSave(repository, row, patch, { editRow.value = null; state.refresh() }, region, school, saving)() }
            },
        ) {
            // Class name shown above the fields, or nothing when it is null.
            Text(row.className.orEmpty(), color = DzNavy, fontWeight = FontWeight.Bold)
            DzInput(value = phone.value, onValueChange = { phone.value = it }, label = "Telefon")
            DzInput(value = phone2.value, onValueChange = { phone2.value = it }, label = "Telefon 2")
            DzInput(value = region.value, onValueChange = { region.value = it }, label = "Raýon")
            DzInput(value = school.value, onValueChange = { school.value = it }, label = "Mekdep")
        }
    }
}
