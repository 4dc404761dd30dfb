package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.feature.students.data.FormReferencesDto
import com.velsara.app.feature.students.data.OptionItem
import com.velsara.app.feature.students.data.ParentSearchItem
import com.velsara.app.feature.students.data.StudentEditDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun setPickedFile(state: MutableState<PickedFile>, file: PickedFile) {
    state.value = file
}

private fun setNote(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setQuery(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setParentResults(state: MutableState<List<ParentSearchItem>>, list: List<ParentSearchItem>) {
    state.value = list
}

private fun setFormReferences(state: MutableState<FormReferencesDto>, dto: FormReferencesDto) {
    state.value = dto
}

internal fun setEtrapOptions(state: MutableState<List<OptionItem>>, list: List<OptionItem>) {
    state.value = list
}

private fun setStudentEdit(state: MutableState<StudentEditDto>, dto: StudentEditDto) {
    state.value = dto
}

private fun setFilter(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setStopListMatches(state: MutableState<List<StopListMatch>>, list: List<StopListMatch>) {
    state.value = list
}

/**
 * Edits only the address fields of studentEdit. Province and district are kept as ids resolved
 * against the option lists, and the district options are kept apart in etrapOptions.
 */
@Composable
private fun ColumnScope.AddressFields(
    scope: CoroutineScope,
    repository: StudentsRepository,
    references: MutableState<FormReferencesDto>,
    studentEdit: MutableState<StudentEditDto>,
    etrapOptions: MutableState<List<OptionItem>>,
) {
    DzFormSectionTitle("Ýaşaýan salgysy (Address)", icon = Icons.Default.LocationOn)

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val welayats = references.value.welayats
        // If welayatId matches none of the reference provinces, the select shows the placeholder.
        // Clearing resets both ids and the district options, the same as picking a new province.
        DzSelect(
            label = "Şäher / Welaýat",
            options = welayats,
            selected = welayats.firstOrNull { it.id == studentEdit.value.welayatId },
            onSelected = { w ->
                // A new province invalidates the chosen district.
                setStudentEdit(studentEdit, studentEdit.value.copy(welayatId = w.id, etrapId = null))
                etrapOptions.value = emptyList()
                scope.launch {
                    // The district list is filled only when this fetch returns; until then it
                    // stays empty, so the district select offers nothing.
                    etrapOptions.value = repository.getEtraps(w.id)
                }
            },
            labelFor = { it.name },
            placeholder = "-- Welaýaty saýlaň --",
            onCleared = {
                setStudentEdit(studentEdit, studentEdit.value.copy(welayatId = null, etrapId = null))
                etrapOptions.value = emptyList()
            },
        )

        val etraps = etrapOptions.value
        // Disabled until a province is set. If etrapId is not among the loaded options, for
        // example while they are still loading, nothing shows as selected.
        DzSelect(
            label = "Etrap / Şäher",
            options = etraps,
            selected = etraps.firstOrNull { it.id == studentEdit.value.etrapId },
            onSelected = { e -> setStudentEdit(studentEdit, studentEdit.value.copy(etrapId = e.id)) },
            labelFor = { it.name },
            placeholder = "-- Etrapy saýlaň --",
            enabled = studentEdit.value.welayatId != null,
            onCleared = { setStudentEdit(studentEdit, studentEdit.value.copy(etrapId = null)) },
        )

        // Input is cut to 100 characters, so pasted longer text is truncated without warning.
        DzInput(
            label = "Raýon",
            value = studentEdit.value.addressRegion,
            onChange = { setStudentEdit(studentEdit, studentEdit.value.copy(addressRegion = it.take(100))) },
            placeholder = "Mysal: Gurtly, Taslama, 30. mkr",
        )

        // Capped at 255 characters in the same way.
        DzInput(
            label = "Okaýan mekdebi",
            value = studentEdit.value.school,
            onChange = {
                setStudentEdit(studentEdit, studentEdit.value.copy(school = it.take(255)))
            },
            placeholder = "Mysal: 25-nji mekdep",
        )

        // Unlike the fields above, this one has no length cap.
        DzInput(
            label = "Doly salgysy (Address line)",
            value = studentEdit.value.addressLine1,
            onChange = { setStudentEdit(studentEdit, studentEdit.value.copy(addressLine1 = it)) },
            placeholder = "Köçe, jaý, öý belgisi...",
            singleLine = false,
            minLines = 3,
        )
    }
}
