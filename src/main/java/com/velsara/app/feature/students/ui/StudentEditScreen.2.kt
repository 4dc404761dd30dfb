package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.FormReferencesDto
import com.velsara.app.feature.students.data.OptionItem
import com.velsara.app.feature.students.data.ParentSearchItem
import com.velsara.app.feature.students.data.StudentEditDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fills the student form from a chosen parent and loads the districts of that parent's region.
private fun applyParent(
    isApplyingState: MutableState<Boolean>,
    parentSurnameState: MutableState<String>,
    parentMatchesState: MutableState<List<ParentSearchItem>>,
    formReferencesState: MutableState<FormReferencesDto>,
    studentDtoState: MutableState<StudentEditDto>,
    scope: CoroutineScope,
    repository: StudentsRepository,
    districtsState: MutableState<List<OptionItem>>,
    item: ParentSearchItem
) {
    isApplyingState.value = true
    parentSurnameState.value = item.parentSurname
    parentMatchesState.value = emptyList()

    // Matching is case-insensitive so the form gets the reference list's spelling; an unmatched
    // value is kept as written.
    val rel = formReferencesState.value.relatives
        .firstOrNull { it.name.equals(item.relativeness, ignoreCase = true) }
    val relatednessName = rel?.name ?: item.relativeness

    // Each blank text field or non-positive id from the parent keeps the value already in the
    // form, so choosing a parent never clears data.
    studentDtoState.value = studentDtoState.value.copy(
        parentSurname = item.parentSurname,
        parentName = item.parentName,
        relatednessName = relatednessName,
        mobilePhone = item.mobilePhone.ifBlank { studentDtoState.value.mobilePhone },
        phone2 = item.phone2.ifBlank { studentDtoState.value.phone2 },
        homePhone = item.homePhone.ifBlank { studentDtoState.value.homePhone },
        welayatId = (item.welayatId ?: 0).takeIf { it > 0 } ?: studentDtoState.value.welayatId,
        etrapId = (item.etrapId ?: 0).takeIf { it > 0 } ?: studentDtoState.value.etrapId,
        addressLine1 = item.address.ifBlank { studentDtoState.value.addressLine1 },
        addressRegion = item.addressRegion.ifBlank { studentDtoState.value.addressRegion }
    )

    // Districts reload only for a positive region id; a null or zero id leaves the current
    // district list as it is.
    val welayatId = (item.welayatId ?: 0).takeIf { it > 0 }
    if (welayatId != null) {
        scope.launch {
            repository.getDistricts(welayatId).onSuccess { list ->
                var finalList = list
                // Add the parent's district when the loaded list lacks it
                val etrapId = (item.etrapId ?: 0).takeIf { it > 0 }
                // The parent's district is appended only when its id is positive, absent from the
                // loaded list, and has a non-blank name.
                if (etrapId != null && list.none { it.id == etrapId } && item.etrap.isNotBlank()) {
                    finalList = list + OptionItem(etrapId, item.etrap)
                }
                districtsState.value = finalList
            }
        }
    }
}

private fun doSave(
    studentId: Int?,
    scope: CoroutineScope,
    isSavingState: MutableState<Boolean>,
    saveErrorState: MutableState<String?>,
    studentDtoState: MutableState<StudentEditDto>,
    parentSurnameState: MutableState<String>,
    repository: StudentsRepository,
    avatarState: MutableState<PickedFile?>,
    isEdit: Boolean,
    onSaved: (Int) -> Unit
) {
    isSavingState.value = true
    saveErrorState.value = null
    // Normalize the birth date to day-month-year form before save
    val birthDateDmy = DzDates.parse(studentDtoState.value.birthDate)?.let { DzDates.formatDmy(it) }
        ?: studentDtoState.value.birthDate
    // A null studentId saves with id 0. A birth date that fails to parse is sent exactly as typed.
    val dto = studentDtoState.value.copy(
        id = studentId ?: 0,
        birthDate = birthDateDmy,
        parentSurname = parentSurnameState.value.trim()
    )
    scope.launch {
        repository.saveStudent(dto, avatarFile = avatarState.value?.bytes, avatarFileName = avatarState.value?.name)
            .onSuccess { id ->
                DzMessenger.show(if (isEdit) "Talyp maglumatlary üýtgedildi" else "Täze talyp goşuldy")
                onSaved(id)
            }
            .onFailure { saveErrorState.value = it.message ?: "Ýatda saklap bolmady" }
        // Runs after either outcome, including after onSaved, so the saving flag always clears.
        isSavingState.value = false
    }
}
