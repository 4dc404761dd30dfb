package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.students.data.StageClassItem
import com.velsara.app.feature.students.data.StageRef
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun selectedStageId(state: MutableState<Int?>) = state.value

@Composable
private fun ColumnScope.enrollSheetContent(
  item: StudentItem,
  scope: CoroutineScope,
  repository: StudentsRepository,
  stopMatchesState: MutableState<List<StopListMatch>>,
  stagesState: MutableState<List<StageRef>>,
  selectedStageIdState: MutableState<Int?>,
  selectedClassIdState: MutableState<Int?>,
  classesState: MutableState<List<StageClassItem>>,
  startDateState: MutableState<String>,
  endDateState: MutableState<String>,
) {
  Text(item.fullName, color = DzNavy, fontWeight = FontWeight.SemiBold)

  // The stop-list warning appears only when at least one match exists.
  if (stopMatches(stopMatchesState).isNotEmpty()) {
    DzAlert(
      message = StopList.message(stopMatches(stopMatchesState)),
      type = AlertType.ERROR,
      title = "Üns beriň: Stop list",
    )
  }

  val stageOptions = stages(stagesState)
  // Picking a stage clears the chosen class and the class list before loading, so a class from the
  // previous stage never stays selected. The selection falls back to null when the stored id is
  // not among the options.
  DzSelect(
    label = "Tapgyr (Stage)",
    items = stageOptions,
    selected = stageOptions.firstOrNull { it.id == selectedStageId(selectedStageIdState) },
    itemLabel = { st -> if (st.isCurrent) "${st.name} (Häzirki)" else st.name },
    onSelected = { st ->
      setSelectedStage(selectedStageIdState, st.id)
      setSelectedClass(selectedClassIdState, null)
      setClasses(classesState, emptyList())
      loadClasses(scope, repository, classesState, st.id)
    },
    placeholder = "Tapgyry saýla",
  )

  val classOptions = classes(classesState)
  // Stays disabled until a stage is chosen. Picking a class copies its start and end dates only
  // when the class has them; otherwise the dates already entered are kept.
  DzSelect(
    label = "Synp (Class)",
    items = classOptions,
    selected = classOptions.firstOrNull { it.id == selectedClassId(selectedClassIdState) },
    itemLabel = { it.fullName ?: it.name },
    onSelected = { cls ->
      setSelectedClass(selectedClassIdState, cls.id)
      cls.startDateIso?.let { setStartDate(startDateState, it) }
      cls.endDateIso?.let { setEndDate(endDateState, it) }
    },
    placeholder = "Synpy saýla",
    enabled = selectedStageId(selectedStageIdState) != null,
  )

  DzDatePicker(
    label = "Başlanýan senesi",
    valueIsoDate = startDate(startDateState),
    onValueIsoDate = { setStartDate(startDateState, it) },
  )
  DzDatePicker(
    label = "Gutarýan senesi",
    valueIsoDate = endDate(endDateState),
    onValueIsoDate = { setEndDate(endDateState, it) },
  )
}

internal fun startDate(state: MutableState<String>) = state.value
internal fun endDate(state: MutableState<String>) = state.value
private fun isSaving(state: MutableState<Boolean>) = state.value
internal fun setSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun stopMatches(state: MutableState<List<StopListMatch>>) = state.value

private fun loadClasses(
  scope: CoroutineScope,
  repository: StudentsRepository,
  classesState: MutableState<List<StageClassItem>>,
  stageId: Int,
) {
  scope.launch {
    val result = repository.getClassesByStage(stageId)
    // Only a successful load replaces the list. On failure it stays empty, as the stage change
    // left it, and the error is shown.
    if (result.isSuccess) {
      setClasses(classesState, result.getOrThrow())
    }
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
  }
}

private fun selectedClassId(state: MutableState<Int?>) = state.value

// Enrolls the student into the selected class; does nothing while no class is chosen.
private fun submit(
  scope: CoroutineScope,
  selectedClassIdState: MutableState<Int?>,
  isSavingState: MutableState<Boolean>,
  repository: StudentsRepository,
  item: StudentItem,
  startDateState: MutableState<String>,
  endDateState: MutableState<String>,
  onDone: () -> Unit,
) {
  val classId = selectedClassId(selectedClassIdState) ?: return
  // Set before launching, so the flag is already on when submit returns.
  setSaving(isSavingState, true)
  scope.launch {
    repository.enroll(item, classId, startDate(startDateState), endDate(endDateState))
      .onSuccess { onDone() }
      .onFailure { DzMessenger.error(it) }
    // Runs after either outcome, so the saving flag is cleared on failure too. On success it
    // clears only after onDone has run.
    setSaving(isSavingState, false)
  }

}
