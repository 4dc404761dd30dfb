package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.StudentEditDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun save(
    studentId: Int?, repository: StudentsRepository, scope: CoroutineScope, onSaved: (Int) -> Unit,
    showErrors: MutableState<Boolean>, form: MutableState<StudentEditDto>, isEdit: Boolean, isSaving: MutableState<Boolean>,
    saveError: MutableState<String>, stopListMatches: MutableState<List<StopListMatch>>,
    parentQuery: MutableState<String>, avatar: MutableState<PickedFile?>,
) {
    // Set before validation so field errors appear even when the save is rejected.
    showErrors.value = true
    // An unparseable birth date counts as missing, the same as a blank name.
    if (form.value.lastName.isBlank() || form.value.firstName.isBlank() || DzDates.parse(form.value.birthDate) == null) {
        DzMessenger.show("Hökmany meýdançalary dolduryň"); return
    }
    // Edits go straight to doSave; only new students are checked against the stop list.
    if (isEdit) {
        doSave(studentId, scope, isSaving, saveError, form, parentQuery, repository, avatar, isEdit, onSaved); return
    }
    isSaving.value = true
    scope.launch {
        // stop-liste barlagy: mobilePhone boş bolsa phone2 ulanylýar
        val phone = form.value.mobilePhone.ifBlank { form.value.phone2 }
        val matches = repository.checkStopList(lastName = form.value.lastName, firstName = form.value.firstName, phone = phone)
        // Cleared before branching, so a stop-list hit leaves the form editable while the matches
        // are shown.
        isSaving.value = false
        if (matches.isEmpty()) doSave(studentId, scope, isSaving, saveError, form, parentQuery, repository, avatar, isEdit, onSaved)
        else stopListMatches.value = matches
    }
}

/**
 * Null until the first save attempt, so untouched fields show no error.
 */
private fun errorIfShown(showErrors: Boolean, condition: Boolean, message: String): String? =
    if (showErrors && condition) message else null

@androidx.compose.runtime.Composable
private fun studentEditTopBar(onBack: () -> Unit, isEdit: Boolean) = DzTopBar(title = if (isEdit) "Talyby üýtgetmek" else "Täze talyp goşmak", onBack = onBack)
