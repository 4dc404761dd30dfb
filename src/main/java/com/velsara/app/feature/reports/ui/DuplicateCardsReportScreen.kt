/*
 * Shows a report of duplicate student cards for an optionally chosen stage and lets the user
 * either merge two cards of a group or delete one. The report is fetched through rememberReport
 * with stageId as its key input, and its data drives a filter card, a KPI grid, an empty
 * placeholder and one row per duplicate group. Rows receive the same MutableState holders that
 * back the merge sheet and the delete dialog drawn after the scaffold, so writing a group or
 * student into them opens the matching overlay. After a merge or delete succeeds, report.refresh()
 * reloads the list; failures go to DzMessenger.error.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.DuplicateGroupDto
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto
import com.velsara.app.feature.reports.data.MergeDuplicateStudentsRequest
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlinx.coroutines.launch

@Composable
fun DuplicateCardsReportScreen(
    repository: ReportsRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Coroutines from this scope are tied to the composition, so a merge or delete still in flight
    // is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()

    var stageId by remember { mutableStateOf<Int?>(null) }
    // Each dialog state exists twice on purpose: the MutableState object is handed to the group
    // rows so they can set it, and the delegated var below reads and clears the same value
    // locally.
    val mergeGroup = remember { mutableStateOf<DuplicateGroupDto?>(null) }
    var selectedGroupToMerge by mergeGroup
    val deleteTarget = remember { mutableStateOf<DuplicateStudentItemDto?>(null) }
    var selectedStudentToArchive by deleteTarget

    // The current stageId is passed to the repository, and the returned report supplies data,
    // isLoading, error and refresh() for everything below.
    val report = rememberReport(stageId) { repository.getDuplicateCards(stageId) }
    val data = report.data

    ReportScaffold(
        title = L.duplicateCardsReport,
        isLoading = report.isLoading,
        errorMessage = report.error,
        onBack = onBack,
        onRefresh = { report.refresh() },
    ) {
        item(key = "filters") {
            DzCard {
                // Choosing a stage writes stageId, which is the key given to rememberReport above.
                StageFilterSelect(
                    repository = repository,
                    selectedId = stageId,
                    onSelected = { stageId = it },
                )
            }
        }

        if (data != null) {
            // stageConversion is nullable, so the grid shows two tiles when it is absent and four
            // when it is present.
            val conv = data.stageConversion

            item(key = "kpi") {
                val kpis = buildList {
                    add(Triple("Gaýtalanýan toparlar", data.totalDuplicateGroups.toString(), dzRed))
                    add(Triple("Bellenen kartoçkalar", data.totalFlaggedStudents.toString(), dzOrange))

                    if (conv != null) {
                        add(Triple(
                            "Ýazylan / Synpa goşulan",
                            "${conv.totalRegisteredInquiries} / ${conv.totalEnrolledInClasses} (${DzNum.fmt(conv.enrollmentConversionPercentage)}%)",
                            dzTeal
                        ))
                        add(Triple(
                            "Tölän / Tölemedik",
                            "${conv.totalPaidStudents} / ${conv.totalUnpaidStudents} (${DzNum.fmt(conv.paidConversionPercentage)}%)",
                            dzNavy
                        ))
                    }
                }

                DzKpiGrid(items = kpis)
            }

            // The placeholder only adds an item; the items call below still runs and adds nothing
            // for an empty list.
            if (data.groups.isEmpty()) {
                item(key = "empty") {
                    EmptyGroupsPlaceholder()
                }
            }

            // Lazy list keys must be unique, so matchKey is expected to differ across groups.
            items(data.groups.size, key = { data.groups[it].matchKey }) { i ->
                DuplicateGroupItem(data.groups, onNavigate, deleteTarget, mergeGroup)(this, i)
            }
        }
    }

    // Kartoçkalary birleşdirmek üçin forma
    if (selectedGroupToMerge != null) {
        val group = selectedGroupToMerge!!
        // The default primary is the student with the highest enrolledClassesCount + invoiceCount;
        // for example A (2 classes, 1 invoice) = 3 beats B (0, 1) = 1, and on a tie the first such
        // student wins. Keying on group resets all four values when another group is opened.
        var primaryStudent by remember(group) { mutableStateOf(group.students.maxByOrNull { it.enrolledClassesCount + it.invoiceCount }) }
        // This is computed once from the initial primary; with a one-student group it is null, so
        // confirm stays disabled.
        var secondaryStudent by remember(group) { mutableStateOf(group.students.firstOrNull { it != primaryStudent }) }
        var deleteSecondProfile by remember(group) { mutableStateOf(true) }
        var isLoading by remember(group) { mutableStateOf(false) }

        DzFormSheet(
            title = "Kartoçkalary birleşdirmek (Merge)",
            onDismiss = { selectedGroupToMerge = null },
            confirmText = "Tassykla & Birleşdir",
            isConfirmLoading = isLoading,
            confirmEnabled = primaryStudent != null && secondaryStudent != null && primaryStudent != secondaryStudent,
            onConfirm = {
                isLoading = true
                scope.launch {
                    // confirmEnabled only allows this click when both students are set and
                    // different, which the !! reads here depend on.
                    val primaryId = primaryStudent!!.studentId
                    val secondaryId = secondaryStudent!!.studentId
                    // On success the sheet closes by clearing the group state and the report
                    // reloads; on failure loading is reset and the sheet stays open with an error
                    // message.
                    val result = repository.mergeDuplicates(MergeDuplicateStudentsRequest(primaryId, secondaryId, deleteSecondProfile))
                    result.fold(
                        onSuccess = {
                            selectedGroupToMerge = null
                            report.refresh()
                        },
                        onFailure = { e ->
                            isLoading = false
                            DzMessenger.error(e)
                        }
                    )
                    isLoading = false
                }
            }
        ) {
            DzSelect(
                label = "Esasy kartoçka (saklanýar)",
                options = group.students,
                selected = primaryStudent,
                onChanged = { primaryStudent = it },
                itemLabel = { "#${it.studentId} ${it.fullName}" },
                searchable = true
            )

            // The primary is filtered out of the options, but an earlier secondary choice is not
            // cleared when the primary changes to it, so the inequality check in confirmEnabled is
            // what blocks merging a card into itself.
            DzSelect(
                label = "Ikinji kartoçka (birleşdirilýär)",
                options = group.students.filter { it != primaryStudent },
                selected = secondaryStudent,
                onChanged = { secondaryStudent = it },
                itemLabel = { "#${it.studentId} ${it.fullName}" },
                searchable = true
            )

            // Starts checked for each newly opened group and is sent as the third field of the
            // merge request.
            DzCheckboxRow(
                label = "Birleşdirilenden soň ikinji profili pozmak (Arhiwlemek)",
                checked = deleteSecondProfile,
                onCheckedChange = { deleteSecondProfile = it }
            )
        }
    }

    // Kartoçkany pozmagy tassyklamak
    if (selectedStudentToArchive != null) {
        // The student is captured before onConfirm clears the state, so the launched coroutine
        // still has its id after the dialog closes.
        val student = selectedStudentToArchive!!
        DzConfirmDialog(
            title = "Duýduryş",
            message = "#${student.studentId} ${student.fullName} kartoçkasyny pozmak isleýärsiňizmi?",
            onDismiss = { selectedStudentToArchive = null },
            onConfirm = {
                selectedStudentToArchive = null
                scope.launch {
                    // A successful delete only reloads the report; an error is shown without
                    // reopening the dialog.
                    val result = repository.deleteDuplicate(student.studentId)
                    result.fold(
                        onSuccess = { report.refresh() },
                        onFailure = { e -> DzMessenger.error(e) }
                    )
                }
            }
        )
    }
}

/**
 * Renders the placeholder used when the report has no duplicate groups by calling
 * noDuplicatesAlert with this item scope.
 */
@Composable
private fun LazyItemScope.EmptyGroupsPlaceholder() = ComposableSingletonsDuplicateCardsReportScreenKt.noDuplicatesAlert(this)
