package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.feature.parent.data.BulkCreateParentsResponseDto
import com.velsara.app.feature.parent.data.CurrentNextStageDto
import com.velsara.app.feature.students.data.BulkPasswordSmsResponse
import com.velsara.app.feature.students.data.StageClassItem
import com.velsara.app.feature.students.data.StageRef
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The loaded list replaces the whole state value rather than merging with earlier results.
 */
private fun loadBulkPasswordClasses(
    scope: CoroutineScope,
    repository: StudentsRepository,
    state: MutableState<List<StageClassItem>>,
    sid: Int,
) {
    // On failure the error is only reported; the class list keeps whatever it held, which after a
    // stage change is the empty list set just before this load.
    scope.launch {
        repository.getClassesByStage(sid)
            .onSuccess { setClasses(state, it) }
            .onFailure { DzMessenger.error(it) }
    }
}

private fun onBulkPasswordSubmit(
    scope: CoroutineScope,
    errorState: MutableState<String?>,
    submittingState: MutableState<Boolean>,
    repository: StudentsRepository,
    stagesState: MutableState<List<StageRef>>,
    selectedStageIdState: MutableState<Int?>,
    selectedClassIdState: MutableState<Int?>,
    classesState: MutableState<List<StageClassItem>>,
) {
    // The old error is cleared and the submitting flag raised before the coroutine starts, so the
    // sheet reflects the new attempt at once instead of after the request begins.
    setError(errorState, null)
    setSubmitting(submittingState, true)
    scope.launch {
        runBulkPasswordSmsRequest(
            repository = repository,
            stagesState = stagesState,
            selectedStageIdState = selectedStageIdState,
            selectedClassIdState = selectedClassIdState,
            classesState = classesState,
            errorState = errorState,
            submittingState = submittingState
        )
    }
}

private fun setSearchText(s: MutableState<String>, v: String) { s.value = v }
private fun setFilterText(s: MutableState<String>, v: String) { s.value = v }
internal fun setSelectedStudent(s: MutableState<StudentItem?>, v: StudentItem) { s.value = v }
internal fun setEnrollStudent(s: MutableState<StudentItem?>, v: StudentItem) { s.value = v }
private fun setParentStages(s: MutableState<List<CurrentNextStageDto>>, v: List<CurrentNextStageDto>) { s.value = v }
internal fun setParentInput(s: MutableState<String>, v: String) { s.value = v }
internal fun setParentResult(s: MutableState<BulkCreateParentsResponseDto?>, v: BulkCreateParentsResponseDto) { s.value = v }

private fun setEnrollStages(s: MutableState<List<StageRef>>, v: List<StageRef>) { s.value = v }
private fun setEnrollClasses(s: MutableState<List<StageClassItem>>, v: List<StageClassItem>) { s.value = v }
private fun setEnrollSelectedStageId(s: MutableState<Int?>, v: Int?) { s.value = v }
private fun setEnrollSelectedClassId(s: MutableState<Int?>, v: Int?) { s.value = v }
private fun setEnrollNote(s: MutableState<String>, v: String) { s.value = v }
private fun setEnrollError(s: MutableState<String?>, v: String?) { s.value = v }
private fun setEnrollStopListMatches(s: MutableState<List<StopListMatch>>, v: List<StopListMatch>) { s.value = v }

// Sheet body: the stage/class pickers until a response arrives, then the response summary.
@Composable
internal fun ColumnScope.BulkPasswordSmsSheetContent(
    scope: CoroutineScope,
    repository: StudentsRepository,
    errorState: MutableState<String?>,
    responseState: MutableState<BulkPasswordSmsResponse?>,
    stagesState: MutableState<List<StageRef>>,
    selectedStageIdState: MutableState<Int?>,
    selectedClassIdState: MutableState<Int?>,
    classesState: MutableState<List<StageClassItem>>,
    onlyWithoutPasswordState: MutableState<Boolean>
) {
    // Blank error text is treated as no error and shows no alert.
    errorOf(errorState)?.takeIf { it.isNotBlank() }?.let { DzAlert(it, AlertType.ERROR) }
    val response = responseOf(responseState)
    // Pickers are shown only while no response is stored; once one arrives the sheet shows the
    // summary until the response is set back to null.
    if (response == null) {
        val selectedStageId = selectedStageIdOf(selectedStageIdState)
        // The selection is looked up by id in the current options, so a stored id missing from the
        // list shows as nothing selected rather than a stale entry.
        DzSelect(
            label = L.stages,
            options = stagesOf(stagesState),
            selected = stagesOf(stagesState).firstOrNull { it.id == selectedStageId },
            onSelected = { s ->
                setSelectedStageId(selectedStageIdState, s.id)
                setSelectedClassId(selectedClassIdState, null)
                setClasses(classesState, emptyList())
                loadBulkPasswordClasses(scope, repository, classesState, s.id)
            },
            labelOf = { stage -> "${stage.name}${if (stage.isCurrent) " (Häzirki)" else ""}" },
            placeholder = "Tapgyry saýlaň",
            required = true
        )
        // Stays disabled until a stage is chosen, because classes are only loaded for a selected
        // stage.
        DzSelect(
            label = L.classes,
            options = classesOf(classesState),
            selected = classesOf(classesState).firstOrNull { it.id == selectedClassIdOf(selectedClassIdState) },
            onSelected = { c -> setSelectedClassId(selectedClassIdState, c.id) },
            labelOf = { it.fullName ?: it.name },
            placeholder = "Tapgyryň ähli synplary",
            enabled = selectedStageIdOf(selectedStageIdState) != null,
            onClear = { setSelectedClassId(selectedClassIdState, null) }
        )
        DzSwitchRow(
            label = L.onlyWithoutPassword,
            checked = onlyWithoutPasswordOf(onlyWithoutPasswordState),
            onCheckedChange = { setOnlyWithoutPassword(onlyWithoutPasswordState, it) }
        )
    } else {
        // A null or blank server message falls back to the generic success text.
        DzAlert(response.message?.takeIf { it.isNotBlank() } ?: L.success, AlertType.SUCCESS)
        DzInfoRow("Täze parol döredildi", response.processedCount.toString())
        DzInfoRow("SMS nobata goşuldy", response.smsQueuedCount.toString())
        DzInfoRow("Öň paroly bar (geçildi)", response.skippedAlreadyHasPassword.toString())
        DzInfoRow("Telefony ýok (geçildi)", response.skippedNoPhone.toString())
    }
}

/**
 * These setters write the state value directly, so each call triggers recomposition of readers of
 * that state.
 */
private fun setStages(s: MutableState<List<StageRef>>, v: List<StageRef>) { s.value = v }

private fun setClasses(s: MutableState<List<StageClassItem>>, v: List<StageClassItem>) { s.value = v }

private fun setSelectedStageId(s: MutableState<Int?>, v: Int?) { s.value = v }

private fun setSelectedClassId(s: MutableState<Int?>, v: Int?) { s.value = v }

internal fun setError(s: MutableState<String?>, v: String?) { s.value = v }

internal fun setResponse(s: MutableState<BulkPasswordSmsResponse?>, v: BulkPasswordSmsResponse?) { s.value = v }
