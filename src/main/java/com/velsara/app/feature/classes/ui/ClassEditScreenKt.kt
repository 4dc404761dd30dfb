package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ClassFormReferencesDto
import com.velsara.app.feature.classes.data.ClassSaveDto
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName
import com.velsara.app.feature.classes.data.PrecedingClassOption
import com.velsara.app.feature.classes.data.StageOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readFlagA(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagA(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

private fun writeSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTextA(state: MutableState<String>): String = state.value

private fun readIntA(state: MutableState<Int>): Int = state.value

private fun writeIntA(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFormRefs(state: MutableState<ClassFormReferencesDto>): ClassFormReferencesDto = state.value

private fun readIdNamesA(state: MutableState<List<IdName>>): List<IdName> = state.value

private fun readIdNamesB(state: MutableState<List<IdName>>): List<IdName> = state.value

private fun readIdNamesC(state: MutableState<List<IdName>>): List<IdName> = state.value

private fun readIdNamesD(state: MutableState<List<IdName>>): List<IdName> = state.value

private fun readTextB(state: MutableState<String>): String = state.value

private fun readIntegerA(state: MutableState<Int?>): Int? = state.value

private fun readIntegerB(state: MutableState<Int?>): Int? = state.value

private fun readIntList(state: MutableState<List<Int>>): List<Int> = state.value

private fun readTextC(state: MutableState<String>): String = state.value

private fun readIntB(state: MutableState<Int>): Int = state.value

private fun writeIntB(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readIntegerC(state: MutableState<Int?>): Int? = state.value

private fun readIntC(state: MutableState<Int>): Int = state.value

private fun writeIntC(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readIntD(state: MutableState<Int>): Int = state.value

private fun writeIntD(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readIntE(state: MutableState<Int>): Int = state.value

private fun writeIntE(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readPrecedingOptions(state: MutableState<List<PrecedingClassOption>>): List<PrecedingClassOption> = state.value

private fun readFlagC(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagC(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTextD(state: MutableState<String>): String = state.value

private fun readIntegerD(state: MutableState<Int?>): Int? = state.value

private fun readIntegerE(state: MutableState<Int?>): Int? = state.value

private fun readIntegerF(state: MutableState<Int?>): Int? = state.value

private fun readTextE(state: MutableState<String>): String = state.value

private fun readIntF(state: MutableState<Int>): Int = state.value

private fun writeIntF(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readTextF(state: MutableState<String>): String = state.value

private fun readTextG(state: MutableState<String>): String = state.value

private fun readIntG(state: MutableState<Int>): Int = state.value

private fun writeIntG(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readIntH(state: MutableState<Int>): Int = state.value

private fun writeIntH(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readShowErrors(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowErrors(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onStageChange(stageId: MutableState<Int?>, startDate: MutableState<String>, endDate: MutableState<String>, option: StageOption) {
    // The ISO field takes precedence; the display date is converted only when the ISO field is
    // null.
    writeIntegerA(stageId, option.id)
    // Dates are only overwritten when the stage provides them
    (option.startDateIso ?: DzDates.toIso(option.startDate))?.let { startDate.value = it }
    (option.endDateIso ?: DzDates.toIso(option.endDate))?.let { endDate.value = it }
}

private suspend fun loadSubCategories(repository: ClassesRepository, subCategories: MutableState<List<IdName>>, subjectId: Int) {
    // On failure the list keeps its previous value.
    repository.getSubCategories(subjectId).onSuccess { writeIdNamesA(subCategories, it) }
}

private suspend fun loadSubjects(repository: ClassesRepository, subjects: MutableState<List<IdName>>, agreementId: Int) {
    // On failure the list keeps its previous value.
    repository.getSubjects(agreementId).onSuccess { writeIdNamesB(subjects, it) }
}

private fun save(scope: CoroutineScope, showErrors: MutableState<Boolean>, name: MutableState<String>, stageId: MutableState<Int?>, groupId: MutableState<Int?>, code: MutableState<String>, subjectId: MutableState<Int?>, subCategoryId: MutableState<Int?>, classTypeId: MutableState<Int?>, startDate: MutableState<String>, endDate: MutableState<String>, references: MutableState<ClassFormReferencesDto>, teacherId: MutableState<Int>, assistantId: MutableState<Int>, assistant2Id: MutableState<Int>, isSaving: MutableState<Boolean>, singleWeeks: MutableState<List<Int>>, schedulePerWeek: MutableState<Int>, precedingClassId: MutableState<Int?>, daysToMoveWhenInvalidDate: MutableState<Int>, precedingStartDate: MutableState<String>, lessonHours: MutableState<Int>, seatCount: MutableState<Int>, repository: ClassesRepository, classId: Int?, isEdit: Boolean, onBack: () -> Unit) {
    // Set before validation, so field errors start showing from the first save attempt even when
    // it is rejected.
    showErrors.value = true
    // isBlank treats whitespace-only text as empty. The name is trimmed when saved, but the code
    // is sent as typed.
    if (name.value.isBlank() || stageId.value == null || groupId.value == null || code.value.isBlank() || subjectId.value == null || subCategoryId.value == null || classTypeId.value == null || startDate.value.isBlank() || endDate.value.isBlank()) { DzMessenger.show("Hökmany meýdançalary dolduryň"); return }
    if (references.value.canManageTeachers) {
        // A teacher may be assigned to the class only once
        val teacherIds = listOf(teacherId.value, assistantId.value, assistant2Id.value).filter { it > 0 }
        // Ids of zero or less mean an empty slot and are dropped first, so several empty slots
        // never count as a clash. For example, teacher 5 and assistant 5 give a list of size 2 but
        // a set of size 1.
        if (teacherIds.size != teacherIds.toSet().size) { DzMessenger.show("Bir mugallym synpa diňe bir gezek bellenip bilner!"); return }
    }
    // Set only after validation passes, so a rejected form never leaves the saving flag on.
    isSaving.value = true
    // Week fields come from singleWeeks: its first entry, or null when empty, plus the full list.
    // A schedulePerWeek of zero or less is sent as 1. Teacher and assistant ids are sent only when
    // teachers can be managed; otherwise all three are null.
    val dto = ClassSaveDto(name.value.trim(), stageId.value, groupId.value, singleWeeks.value.firstOrNull(), singleWeeks.value, code.value, subjectId.value, subCategoryId.value, classTypeId.value, schedulePerWeek.value.takeIf { it > 0 } ?: 1, precedingClassId.value, daysToMoveWhenInvalidDate.value, precedingStartDate.value, startDate.value, endDate.value, lessonHours.value, seatCount.value, if (references.value.canManageTeachers) teacherId.value else null, if (references.value.canManageTeachers) assistant2Id.value else null, if (references.value.canManageTeachers) assistantId.value else null)
    scope.launch {
        // classId is passed as given; the same call serves both create and edit, and isEdit only
        // chooses the message.
        repository.saveClass(classId, dto).onSuccess {
            DzMessenger.show(
                if (!isEdit) {
                    "Täze synp üstünlikli döredildi"
                } else {
                    "Synp üstünlikli üýtgedildi"
                },
            )
            onBack()
        }.onFailure { DzMessenger.show(it.message ?: "Ýalňyşlyk ýüze çykdy") }
        // Runs after both success and failure, and after onBack on success.
        isSaving.value = false
    }
}

/**
 * Returns the message only after a save has been attempted and the field is invalid; otherwise
 * null, so no error is shown.
 */
private fun err(showErrors: MutableState<Boolean>, hasError: Boolean, message: String): String? = if (showErrors.value && hasError) message else null

@Composable private fun ClassEditTopBar(isEdit: Boolean, onBack: () -> Unit) {
    DzTopBar(if (isEdit) "Synpy üýtgetmek" else "Täze synp goşmak", onBack = onBack)
}
