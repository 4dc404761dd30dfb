/*
 * Builds a general report screen in which stage and branch filters feed a report load. The loaded
 * report shows KPI tiles, age brackets and one of four tabbed lists: categories, shifts, teachers
 * or cashback. All UI state lives in remembered variables inside GeneralReportScreen. Cards on the
 * cashback tab write a CashbackTarget into the shared cashbackState holder, and a non-null target
 * opens a form sheet. Submitting that sheet launches awardCashback in the remembered coroutine
 * scope and passes it the state holders, so it can read the entered values and write back to them.
 * AgeLine and the two card-content functions render smaller pieces, and the category and shift
 * cards reuse AgeLine.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.AgeBracketDto
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlinx.coroutines.launch

// ── Main Screen ─────────────────────────────────────────────────────────────

@Composable
fun GeneralReportScreen(
    repository    : ReportsRepository,
    sessionRepo   : SessionRepository,
    onBack        : () -> Unit,
    onNavigate    : (com.velsara.app.core.navigation.AppRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Both filter ids start as null and are passed unchanged to getGeneral and to the Excel export
    // parameters.
    var stageId  by remember { mutableStateOf<Int?>(null) }
    var branchId by remember { mutableStateOf<Int?>(null) }
    // Holds one of the tab keys from the tabs list below and starts on the categories tab.
    var activeTab by remember { mutableStateOf("categories") }
    var teacherSearch by remember { mutableStateOf("") }
    // This query belongs to the cashback tab and is separate from teacherSearch, so each tab keeps
    // its own text.
    var searchText by remember { mutableStateOf("") }
    // Holds either "multi" or "family" and picks which cashback list is shown.
    var mode by remember { mutableStateOf("multi") }

    // The holder object is kept, not only the delegate, so it can be handed to the cashback cards
    // and to awardCashback. Setting it to a target opens the sheet, and setting it to null closes
    // it.
    val cashbackState = remember { mutableStateOf<CashbackTarget?>(null) }
    var cashbackTarget by cashbackState

    // The load lambda reads the current filter ids. Its data, isLoading, error and refresh drive
    // the scaffold below.
    val report = rememberReport(stageId, branchId) { repository.getGeneral(stageId, branchId) }

    // The Excel action receives its parameters as a lambda, so it reads stageId and branchId when
    // the export runs, not when this line composes.
    ReportScaffold(
        title    = L.generalReport,
        subtitle = report.data?.stageName,
        onBack   = onBack,
        isLoading    = report.isLoading,
        errorMessage = report.error,
        onRefresh    = report::refresh,
        actions  = listOf(
            excelAction(scope, repository, "general") { mapOf("stageId" to stageId, "branchId" to branchId) },
        ),
    ) {
        // Filters
        item(key = "filters") {
            com.velsara.app.core.ui.components.DzCard {
                Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
                    StageFilterSelect(repository, stageId, { stageId = it }, Modifier.weight(1f))
                    BranchFilterSelect(repository, branchId, { branchId = it }, Modifier.weight(1f))
                }
            }
        }

        // Everything below is added only after data is loaded, so the filters item stays visible
        // while loading or after an error.
        report.data?.let { data ->
            // KPI grid
            val ov = data.overview
            item(key = "kpi") {
                DzKpiGrid(items = listOf(
                    Triple("Jemi talyplar", "${ov.totalStudents} (${ov.totalEnrollments} ýazgy)", dzTeal),
                    Triple("Oglan / Gyz", "${ov.maleCount} / ${ov.femaleCount}", dzNavy),
                    Triple("Köp synply / Maşgala", "${ov.multiClassStudentsCount} / ${ov.familyGroupsCount} (${ov.familyChildrenCount})", dzOrange),
                    Triple("Synplar / Mugallymlar", "${data.classesSummary.totalClasses} / ${data.teachersSummary.totalTeachers}", dzNavy),
                ))
            }

            // Age brackets
            item(key = "ages") {
                com.velsara.app.core.ui.components.DzCard { AgeLine(ov.ageBrackets) }
            }

            // Tab chips
            val tabs = listOf("categories", "shifts", "teachers", "cashback")
            // Any key other than the first three falls to the Cashback label.
            item(key = "tabs") {
                com.velsara.app.core.ui.components.DzFilterChips(
                    items    = tabs,
                    selected = activeTab,
                    onToggle = { activeTab = it },
                    labelFor = { when (it) {
                        "categories" -> "Kategoriýalar"
                        "shifts"     -> "Smenalar"
                        "teachers"   -> "Mugallymlar"
                        else         -> "Cashback"
                    } },
                )
            }

            // List keys carry a letter prefix (c, s, t, m, f), so ids from different lists never
            // produce the same key in the lazy list.
            when (activeTab) {
                "categories" -> items(data.categories.size, key = { "c${data.categories[it].categoryId}" }, itemContent = generalCategoryItem(data.categories))
                "shifts" -> items(data.shifts.size, key = { "s${data.shifts[it].shiftKey}" }, itemContent = generalShiftItem(data.shifts))
                "teachers" -> {
                    item(key = "tsearch") {
                        com.velsara.app.core.ui.components.DzSearchField(
                            value = teacherSearch, onValueChange = { teacherSearch = it },
                            placeholder = "Mugallym gözle...",
                        )
                    }
                    // The filter is recomputed on each composition. A blank query keeps all
                    // teachers, and otherwise it is a case-insensitive substring match, so "ah"
                    // matches "Ahmet".
                    val filtered = data.teachersSummary.teachers.filter {
                        teacherSearch.isBlank() || it.teacherName.contains(teacherSearch, ignoreCase = true)
                    }
                    items(filtered.size, key = { "t${filtered[it].teacherId}" }) { i ->
                        com.velsara.app.core.ui.components.DzCard(content = teacherCardContent(filtered[i], onNavigate))
                    }
                }
                else -> {
                    // The mode chips and the search field share one item. Because searchText is
                    // shared by both modes, switching mode keeps the query.
                    item(key = "cbmode") {
                        Column(
                            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            val mTabs = listOf("multi", "family")
                            com.velsara.app.core.ui.components.DzFilterChips(
                                items    = mTabs,
                                selected = mode,
                                onToggle = { mode = it },
                                labelFor = { if (it == "multi") "Köp synpa ýazylanlar (${data.multiClassStudents.size})" else "Maşgalalar (${data.familyGroups.size})" },
                            )
                            com.velsara.app.core.ui.components.DzSearchField(
                                value = searchText, onValueChange = { searchText = it },
                                placeholder = "Gözle...",
                            )
                        }
                    }
                    if (mode == "multi") {
                        val filtered = data.multiClassStudents.filter {
                            searchText.isBlank() || it.fullName.contains(searchText, ignoreCase = true)
                        }
                        items(filtered.size, key = { "m${filtered[it].studentId}" }) { i ->
                            com.velsara.app.core.ui.components.DzCard {
                                // The card gets cashbackState so that choosing cashback on a
                                // student can set the target and open the sheet. The with block
                                // then calls the card's invoke.
                                with(MultiClassStudentCard(sessionRepo, filtered[i], onNavigate, cashbackState)) { invoke() }
                            }
                        }
                    } else {
                        // A family matches when the parent name matches (a null name counts as
                        // empty) or when any child's full name matches.
                        val filtered = data.familyGroups.filter {
                            searchText.isBlank() ||
                            (it.parentName ?: "").contains(searchText, ignoreCase = true) ||
                            it.students.any { ch -> ch.fullName.contains(searchText, ignoreCase = true) }
                        }
                        items(filtered.size, key = { "f${filtered[it].familyKey}" }) { i ->
                            com.velsara.app.core.ui.components.DzCard {
                                with(FamilySiblingGroupCard(filtered[i], sessionRepo, onNavigate, cashbackState)) { invoke() }
                            }
                        }
                    }
                }
            }
        }
    }

    // Cashback sheet
    cashbackTarget?.let { target ->
        val amountState = remember(target) { mutableStateOf(50) }
        // The amount, reason and submitting holders are keyed on target, so each new target resets
        // them to 50, target.reason and false.
        var amount by amountState
        val reasonState = remember(target) { mutableStateOf(target.reason) }
        var reason by reasonState
        val submittingState = remember(target) { mutableStateOf(false) }
        var submitting by submittingState
        // Submit is enabled only when the amount is positive and the target has at least one id.
        // Dismissing the sheet clears the target, which removes it.
        DzFormSheet(
            title            = "Dcoin Cashback: ${target.title}",
            onDismiss        = { cashbackTarget = null },
            submitLabel      = "Cashback ber",
            submitting       = submitting,
            enabledSubmit    = amount > 0 && target.ids.isNotEmpty(),
            onSubmit         = {
                submitting = true
                scope.launch {
                    // The state holders are passed instead of plain values, so awardCashback sees
                    // the latest amount and reason and can update the report, the target and the
                    // submitting flag.
                    awardCashback(repository, target, amountState, reasonState,
                        report, cashbackState, submittingState)
                }
            },
        ) {
            // The input limits the per-student amount to the range 1 to 10,000.
            com.velsara.app.core.ui.components.DzNumberInput(
                label = "Her talyba Dcoin",
                value = amount, onValueChange = { amount = it },
                min = 1, max = 10_000,
            )
            // The total is the per-student amount times the number of target ids, so 50 for 3
            // students shows 150 DC.
            Text(
                "Jemi geçiriljek Dcoin: ${amount * target.ids.size} DC",
                color = dzOrange, fontWeight = FontWeight.Bold,
            )
            com.velsara.app.core.ui.components.DzInput(value = reason, onValueChange = { reason = it }, label = "Sebäbi", minLines = 3)
        }
    }
}

// ── Overview components ──────────────────────────────────────────────────────

@Composable
private fun AgeLine(d: AgeBracketDto) {
    // Draws one chip per bracket with its count and its percentage formatted by DzNum.fmt, each
    // bracket having its own fixed text and background colours.
    DzFlowRow {
        com.velsara.app.core.ui.components.DzChip("6-13: ${d.age6To13} (${DzNum.fmt(d.age6To13Percentage)}%)",    androidx.compose.ui.graphics.Color(0xFF2563EB), androidx.compose.ui.graphics.Color(0xFFEFF6FF))
        com.velsara.app.core.ui.components.DzChip("13-18: ${d.age13To18} (${DzNum.fmt(d.age13To18Percentage)}%)", androidx.compose.ui.graphics.Color(0xFF7C3AED), androidx.compose.ui.graphics.Color(0xFFF5F3FF))
        com.velsara.app.core.ui.components.DzChip("18+: ${d.age18Plus} (${DzNum.fmt(d.age18PlusPercentage)}%)",    androidx.compose.ui.graphics.Color(0xFF047857), androidx.compose.ui.graphics.Color(0xFFECFDF5))
    }
}

/**
 * Emits its texts straight into the caller's layout without a container of its own, so the caller
 * decides how they are arranged.
 */
@Composable
internal fun GeneralCategoryCardContent(c: com.velsara.app.feature.reports.data.GeneralCategoryDto) {
    Text(c.categoryName, color = dzNavy, fontWeight = FontWeight.Bold)
    // Students and enrollments are shown separately because one student can hold several
    // enrollments.
    Text("${c.totalStudents} talyp · ${c.totalEnrollments} ýazgy · ${c.classCount} synp")
    AgeLine(c.ageBrackets)
    DzFlowRow {
        // Adds one chip per subject, and an empty subjects list leaves the row empty.
        c.subjects.forEach { com.velsara.app.core.ui.components.DzChip("${it.subjectName}: ${it.studentCount} (${it.classCount} synp)") }
    }
}

@Composable
internal fun GeneralShiftCardContent(s: com.velsara.app.feature.reports.data.GeneralShiftDto) {
    // The time range is added in parentheses only when it is non-null, so name A with range 8-12
    // shows "A (8-12)" and a null range shows just "A".
    Text(s.shiftName + (s.timeRange?.let { " ($it)" } ?: ""), color = dzNavy, fontWeight = FontWeight.Bold)
    Text("${s.studentCount} talyp · ${s.classCount} synp")
    // Reuses the same bracket chips as the overview, filled with this shift's counts.
    AgeLine(s.ageBrackets)
}
