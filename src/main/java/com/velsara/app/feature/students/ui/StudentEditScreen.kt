/*
 * A Compose form that creates a student when the id is null or not positive, and edits an existing
 * student otherwise. StudentEditScreen owns all the form state as MutableState holders and loads
 * the references and the student in one effect. It passes those holders down to StudentEditContent
 * and AddressFields, which write into them directly. Typing a parent surname runs a debounced
 * search, and picking a result goes through applyParent, which fills in the parent, phone and
 * address fields and loads that province's districts. Saving goes through save, which validates
 * and, for a new student only, checks the stop list before doSave calls the repository; a
 * stop-list hit opens a dialog whose continue action calls doSave directly.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.stoplist.StopListConfirmDialog
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzAvatar
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.FormReferencesDto
import com.velsara.app.feature.students.data.OptionItem
import com.velsara.app.feature.students.data.ParentSearchItem
import com.velsara.app.feature.students.data.StudentEditDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Talyp goşmak/üýtgetmek ekrany.
 *
 * @param studentId `null` ýa-da `0` → goşmak, `> 0` → üýtgetmek.
 */
@Composable
fun StudentEditScreen(
    studentId: Int?,
    repository: StudentsRepository,
    onBack: () -> Unit,
    onSaved: (Int) -> Unit = { onBack() },
) {
    // A null or zero id means adding, e.g. studentId = 0 gives isEdit false, so the load effect
    // fetches only the references and the form starts from an empty StudentEditDto.
    val isEdit = studentId != null && studentId > 0
    val scope = rememberCoroutineScope()
    // Starts true so the first frame shows the loading box, not an empty form, before the load
    // effect has run.
    var isLoading by remember { mutableStateOf(true) }
    val isSavingState = remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf<String?>(null) }

    // The last save error, shown above the save button.
    val saveErrorState = remember { mutableStateOf<String?>(null) }
    // Üýtgände maglumatlar täzeden ýüklenýär.
    var reloadKey by remember { mutableStateOf(0) }
    // Several values are kept both as a holder and as a delegated var over the same state: helpers
    // receive the holder and write .value, while this function reads and writes through the var.
    val pickedFileState = remember { mutableStateOf<PickedFile?>(null) }
    var pickedFile by pickedFileState
    // Set just before code, rather than typing, changes parentQuery (loading a student or picking
    // a parent), so the search effect skips the run that change causes instead of searching for a
    // surname the user did not type.
    val isBusyState = remember { mutableStateOf(false) }

    val refsState = remember { mutableStateOf(FormReferencesDto()) }
    var refs by refsState
    val districtsState = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    var districts by districtsState
    val stopListMatchesState = remember { mutableStateOf<List<StopListMatch>>(emptyList()) }
    var stopListMatches by stopListMatchesState
    val parentQueryState = remember { mutableStateOf("") }
    var parentQuery by parentQueryState
    val parentSuggestionsState = remember { mutableStateOf<List<ParentSearchItem>>(emptyList()) }
    var parentSuggestions by parentSuggestionsState
    val showErrorsState = remember { mutableStateOf(false) }

    // form state
    val formState = remember { mutableStateOf(StudentEditDto()) }
    var form by formState

    // Surat saýlaýjy (iň köp 5MB)
    val pickPhoto = rememberSingleFilePicker(DzPickType.IMAGE) { f ->
        if (f.bytes.size > 5 * 1024 * 1024) {
            DzMessenger.show("Surat 5MB-dan uly bolmaly däl")
        } else {
            pickedFile = f
        }
    }

    // Forma maglumatlary + talyby ýüklemek
    LaunchedEffect(reloadKey) {
        // Cleared at the start of each run so a retry does not keep showing the previous failure.
        loadError = null
        isLoading = true
        // Refs her wagt ýüklenýär (goşmak üçin hem)
        repository.getFormReferences().onSuccess { refs = it }
            .onFailure { loadError = it.message }
        // In add mode a references failure only sets loadError, which the Scaffold shows only when
        // editing, so the form still opens, with empty select lists.
        if (!isEdit) {
            isLoading = false
            return@LaunchedEffect
        }
        // The `!!` holds because isEdit already required a non-null id.
        repository.getStudentForEdit(studentId!!).onSuccess { st ->
            // `toDmy` "—" gaýtarsa, doglan senesi boş saklanýar.
            val cleanedBirth = DzDates.toDmy(st.birthDate).takeIf { it != "\u2014" }
            form = st.copy(birthDate = cleanedBirth ?: "")
            // Compared before assigning: if the loaded surname equals the current query, the
            // assignment changes nothing, the search effect does not rerun, and a flag left true
            // would swallow the next search the user types.
            isBusyState.value = st.parentSurname != parentQuery
            parentQuery = st.parentSurname
            // Districts load only when the student has a province; otherwise the district select
            // stays empty and disabled.
            st.welayatId?.let { w ->
                repository.getDistricts(w).onSuccess { districts = it }
            }
        }.onFailure { loadError = it.message ?: "Talyp maglumatlary ýüklenmedi" }
        // Reached after success or failure, so the loading box always gives way to either the form
        // or the error view.
        isLoading = false
    }

    // Ene-ata gözlegi (350ms garaşyp). `suppressSearch` bir gezek gözlegi geçirýär.
    var suppressSearch by remember { mutableStateOf(true) }
    // Keyed on the query, so each change cancels the previous run together with its pending delay;
    // only a query left unchanged for 350 ms reaches the repository.
    LaunchedEffect(parentQuery) {
        // suppressSearch starts true, so the run at first composition with an empty query is
        // skipped; isBusyState skips one run after a programmatic change. Both flags are reset
        // here so the next user edit searches.
        if (suppressSearch || isBusyState.value) {
            suppressSearch = false
            isBusyState.value = false
            return@LaunchedEffect
        }
        // Fewer than two non-space characters clears the list, e.g. " a " trims to "a" and shows
        // no suggestions.
        if (parentQuery.trim().length < 2) {
            parentSuggestions = emptyList()
            return@LaunchedEffect
        }
        delay(350)
        // A failed search leaves the previous suggestions on screen.
        repository.searchParents(parentQuery.trim()).onSuccess { parentSuggestions = it }
    }

    Scaffold(
        topBar = { studentEditTopBar(onBack = onBack, isEdit = isEdit) },
    ) { padding ->
        when {
            isLoading -> DzLoadingBox()
            // The error view appears only when editing; retry increments reloadKey, which restarts
            // the load effect from the beginning.
            loadError != null && isEdit -> DzErrorState(loadError!!, onRetry = { reloadKey++ })
            else -> StudentEditContent(
                padding = padding,
                isEdit = isEdit,
                studentId = studentId,
                scope = scope,
                repository = repository,
                onSaved = onSaved,
                pickPhoto = pickPhoto,
                form = formState,
                refs = refsState,
                districts = districtsState,
                parentQuery = parentQueryState,
                parentSuggestions = parentSuggestionsState,
                applying = isBusyState,
                avatar = pickedFileState,
                showErrors = showErrorsState,
                isSaving = isSavingState,
                saveError = saveErrorState,
                stopListMatches = stopListMatchesState,
            )
        }
    }

    // Filled by save when the stop-list check finds matches for a new student; the form stays
    // composed under the dialog.
    if (stopListMatches.isNotEmpty()) {
        val confirmStop = remember(studentId, scope, repository, isEdit, onSaved) {
            {
                // Cleared first so the dialog closes before the save starts.
                stopListMatches = emptyList()
                doSave(studentId, scope, isSavingState, saveErrorState, formState,
                    parentQueryState, repository, pickedFileState, isEdit, onSaved)
            }
        }
        StopListConfirmDialog(
            matches = stopListMatches,
            onContinue = confirmStop,
            onCancel = { stopListMatches = emptyList() },
        )
    }
}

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
    // Same skip-once rule as in the load effect: the flag is set only when the query will really
    // change, so the search effect does not search for the surname just picked.
    isApplyingState.value = item.parentSurname != parentSurnameState.value
    parentSurnameState.value = item.parentSurname
    // Empties the suggestions so the list disappears after a pick.
    parentMatchesState.value = emptyList()

    // The case-insensitive lookup stores the reference's own spelling, e.g. "ejesi" becomes a
    // reference entry named "Ejesi", which the relatives select needs because it matches names
    // exactly; a value with no match is kept as given.
    val rel = formReferencesState.value.relatives
        .firstOrNull { it.name.equals(item.relativeness, ignoreCase = true) }
    val relatednessName = rel?.name ?: item.relativeness

    // Parent values win only when present: blank strings and null or non-positive ids keep the
    // form's current values, e.g. a welayatId of null becomes 0, fails takeIf, and the form keeps
    // its province.
    studentDtoState.value = studentDtoState.value.copy(
        parentSurname = item.parentSurname,
        parentName = item.parentName,
        relativeness = relatednessName,
        mobilePhone = item.mobilePhone.ifBlank { studentDtoState.value.mobilePhone },
        phone2 = item.phone2.ifBlank { studentDtoState.value.phone2 },
        homePhone = item.homePhone.ifBlank { studentDtoState.value.homePhone },
        welayatId = (item.welayatId ?: 0).takeIf { it > 0 } ?: studentDtoState.value.welayatId,
        etrapId = (item.etrapId ?: 0).takeIf { it > 0 } ?: studentDtoState.value.etrapId,
        addressLine1 = item.address.ifBlank { studentDtoState.value.addressLine1 },
        addressRegion = item.addressRegion.ifBlank { studentDtoState.value.addressRegion }
    )

    // With no province on the parent, nothing loads and the district list stays as it was.
    val welayatId = (item.welayatId ?: 0).takeIf { it > 0 }
    if (welayatId != null) {
        scope.launch {
            repository.getDistricts(welayatId).onSuccess { list ->
                var finalList = list
                // Add the parent's district when the loaded list lacks it
                val etrapId = (item.etrapId ?: 0).takeIf { it > 0 }
                // The parent's district is appended when the loaded list lacks its id, so the
                // select can still show the etrapId just copied into the form, e.g. id 7 missing
                // from ids [3, 5] gives [3, 5, 7].
                if (etrapId != null && list.none { it.id == etrapId } && item.etrap.isNotBlank()) {
                    finalList = list + OptionItem(etrapId, item.etrap)
                }
                // A failed load leaves the previous district list in place.
                districtsState.value = finalList
            }
        }
    }
}

/**
 * Runs the repository save with no validation of its own; save calls it after its checks and the
 * stop-list dialog calls it on continue, so both paths share the same DTO assembly and
 * saving/error handling.
 */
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
    // Set before the coroutine starts so the button shows loading at once; the coroutine resets it
    // after either outcome.
    isSavingState.value = true
    saveErrorState.value = null
    // Normalize the birth date to day-month-year form before save
    val birthDateDmy = DzDates.parse(studentDtoState.value.birthDate)?.let { DzDates.formatDmy(it) }
        ?: studentDtoState.value.birthDate
    // Adding sends id 0. A birth date that DzDates.parse rejects is sent unchanged. The parent
    // surname comes from the trimmed search field, so a surname typed but never picked from the
    // suggestions is still saved.
    val dto = studentDtoState.value.copy(
        id = studentId ?: 0,
        birthDate = birthDateDmy,
        parentSurname = parentSurnameState.value.trim()
    )
    scope.launch {
        // Both avatar arguments are null when no photo was picked.
        repository.saveStudent(dto, avatarBytes = avatarState.value?.bytes, avatarName = avatarState.value?.name)
            .onSuccess { id ->
                DzMessenger.show(if (isEdit) "Talyp maglumatlary üýtgedildi" else "Täze talyp goşuldy")
                // onSaved receives the id returned by the repository; the screen's default
                // callback just calls onBack.
                onSaved(id)
            }
            .onFailure { saveErrorState.value = it.message ?: "Ýatda saklap bolmady" }
        // Runs after either branch, so the button leaves its loading state on failure too.
        isSavingState.value = false
    }
}

/**
 * The button's entry point: validates, then saves directly when editing or runs the stop-list
 * check first when adding.
 */
private fun save(
    studentId: Int?, repository: StudentsRepository, scope: CoroutineScope, onSaved: (Int) -> Unit,
    showErrors: MutableState<Boolean>, form: MutableState<StudentEditDto>, isEdit: Boolean, isSaving: MutableState<Boolean>,
    saveError: MutableState<String?>, stopListMatches: MutableState<List<StopListMatch>>,
    parentQuery: MutableState<String>, avatar: MutableState<PickedFile?>,
) {
    // Once set, errorIfShown reports blank required fields under the inputs from now on, even if
    // this check passes.
    showErrors.value = true
    // A blank or malformed birth date fails because DzDates.parse returns null for it.
    if (form.value.lastName.isBlank() || form.value.firstName.isBlank() || DzDates.parse(form.value.birthDate) == null) {
        DzMessenger.show("Hökmany meýdançalary dolduryň"); return
    }
    // Edits skip the stop-list check.
    if (isEdit) {
        doSave(studentId, scope, isSaving, saveError, form, parentQuery, repository, avatar, isEdit, onSaved); return
    }
    // Held true during the stop-list request so the button shows loading while it runs.
    isSaving.value = true
    scope.launch {
        // stop-liste barlagy: mobilePhone boş bolsa phone2 ulanylýar
        val phone = form.value.mobilePhone.ifBlank { form.value.phone2 }
        // The phone checked is the mobile number, or phone2 when the mobile number is blank; the
        // call returns the matches directly.
        val matches = repository.checkStopList(lastName = form.value.lastName, firstName = form.value.firstName, phone = phone)
        // Reset before branching: doSave sets it again for its own request, and with matches the
        // button must be free again while the dialog is shown.
        isSaving.value = false
        if (matches.isEmpty()) doSave(studentId, scope, isSaving, saveError, form, parentQuery, repository, avatar, isEdit, onSaved)
        else stopListMatches.value = matches
    }
}

/**
 * Returns the message only after a save attempt has turned on showErrors and the field fails its
 * condition; null hides the error.
 */
private fun errorIfShown(showErrors: Boolean, condition: Boolean, message: String): String? =
    if (showErrors && condition) message else null

/**
 * The title switches between editing and adding wording according to isEdit.
 */
@androidx.compose.runtime.Composable
private fun studentEditTopBar(onBack: () -> Unit, isEdit: Boolean) = DzTopBar(title = if (isEdit) "Talyby üýtgetmek" else "Täze talyp goşmak", onBack = onBack)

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

/**
 * Replaces the whole DTO; the field edits in AddressFields and StudentEditContent pass a copy of
 * the current value through here.
 */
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
 * The province, district, region, school and address inputs; choosing a province resets the
 * district and reloads the district list.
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
        // The province options come from the references loaded by the screen's load effect.
        val welayats = references.value.welayats
        DzSelect(
            label = "Şäher / Welaýat",
            options = welayats,
            selected = welayats.firstOrNull { it.id == studentEdit.value.welayatId },
            onSelected = { w ->
                // A new province invalidates the chosen district.
                setStudentEdit(studentEdit, studentEdit.value.copy(welayatId = w.id, etrapId = null))
                etrapOptions.value = emptyList()
                scope.launch {
                    // The load runs in the screen's coroutine scope, after the district and its
                    // options were already cleared above.
                    loadDistricts(repository, w, etrapOptions)
                }
            },
            labelFor = { it.name },
            placeholder = "-- Welaýaty saýlaň --",
            onCleared = {
                setStudentEdit(studentEdit, studentEdit.value.copy(welayatId = null, etrapId = null))
                etrapOptions.value = emptyList()
            },
        )

        // Read again after the province select so the district options reflect the clearing done
        // in its callbacks.
        val etraps = etrapOptions.value
        // Disabled until a province is set, since the options depend on it.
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

        // Input beyond 100 characters is cut off by take(100).
        DzInput(
            label = "Raýon",
            value = studentEdit.value.addressRegion,
            onChange = { setStudentEdit(studentEdit, studentEdit.value.copy(addressRegion = it.take(100))) },
            placeholder = "Mysal: Gurtly, Taslama, 30. mkr",
        )

        // School names are cut to 255 characters.
        DzInput(
            label = "Okaýan mekdebi",
            value = studentEdit.value.school,
            onChange = {
                setStudentEdit(studentEdit, studentEdit.value.copy(school = it.take(255)))
            },
            placeholder = "Mysal: 25-nji mekdep",
        )

        // Multi-line with at least three lines; no length cap is applied here.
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

/** The form body: photo, names, birth date, document, the parent (searchable), phones and address, then save. */
@Composable
private fun StudentEditContent(
    padding: PaddingValues,
    isEdit: Boolean,
    studentId: Int?,
    scope: CoroutineScope,
    repository: StudentsRepository,
    onSaved: (Int) -> Unit,
    pickPhoto: () -> Unit,
    form: MutableState<StudentEditDto>,
    refs: MutableState<FormReferencesDto>,
    districts: MutableState<List<OptionItem>>,
    parentQuery: MutableState<String>,
    parentSuggestions: MutableState<List<ParentSearchItem>>,
    applying: MutableState<Boolean>,
    avatar: MutableState<PickedFile?>,
    showErrors: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    saveError: MutableState<String?>,
    stopListMatches: MutableState<List<StopListMatch>>,
) {
    // f is read once per recomposition for display; the edit helper reads form.value again so that
    // several changes before the next recomposition build on each other instead of on this
    // snapshot.
    val f = form.value
    fun edit(change: StudentEditDto.() -> StudentEditDto) = setStudentEdit(form, form.value.change())
    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        DzFormSectionTitle("Talyp", icon = Icons.Default.Person)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank avatar URL is passed as null; the name given is first name then last name.
            DzAvatar(url = f.avatarUrl.ifBlank { null }, name = "${f.firstName} ${f.lastName}", size = 64.dp)
            Spacer(Modifier.width(12.dp))
            // Once a photo is picked, the button shows its file name.
            DzButton(text = avatar.value?.name ?: "Surat saýla", onClick = pickPhoto, outlined = true)
        }
        DzInput(f.lastName, { v -> edit { copy(lastName = v) } }, label = "Familiýasy", required = true,
            error = errorIfShown(showErrors.value, f.lastName.isBlank(), "Familiýasyny ýazyň"))
        DzInput(f.firstName, { v -> edit { copy(firstName = v) } }, label = "Ady", required = true,
            error = errorIfShown(showErrors.value, f.firstName.isBlank(), "Adyny ýazyň"))
        DzInput(f.fathersName, { v -> edit { copy(fathersName = v) } }, label = "Atasynyň ady")
        // Required: the error shows when DzDates.parse cannot read the value, the same rule save
        // uses.
        DzDatePicker(label = "Doglan senesi", value = f.birthDate, onValueChange = { v -> edit { copy(birthDate = v) } }, required = true,
            error = errorIfShown(showErrors.value, DzDates.parse(f.birthDate) == null, "Doglan senesini saýlaň"))
        DzSelect(
            label = "Pasport seriýasy",
            options = refs.value.documentSeries,
            selected = refs.value.documentSeries.firstOrNull { it.id == f.documentSeriesId },
            onSelect = { o -> edit { copy(documentSeriesId = o.id) } },
            optionLabel = { it.display },
        )
        DzInput(f.documentNumber, { v -> edit { copy(documentNumber = v) } }, label = "Resminama belgisi")

        DzFormSectionTitle("Ene-atasy", icon = Icons.Default.FamilyRestroom)
        // Typing the surname searches earlier families; picking one fills the parent, phones and address.
        DzInput(parentQuery.value, { setQuery(parentQuery, it) }, label = "Ene-atasynyň familiýasy")
        // Shows at most eight suggestions; the label falls back to surname and name when blank,
        // and tapping one runs applyParent.
        parentSuggestions.value.take(8).forEach { p ->
            Text(
                p.label.ifBlank { "${p.parentSurname} ${p.parentName}" },
                color = DzTeal, fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().clickable {
                    applyParent(applying, parentQuery, parentSuggestions, refs, form, scope, repository, districts, p)
                }.padding(vertical = 6.dp),
            )
        }
        DzInput(f.parentName, { v -> edit { copy(parentName = v) } }, label = "Ene-atasynyň ady")
        // Selection matches the relative's name exactly, case included, which is why applyParent
        // stores the reference spelling.
        DzSelect(
            label = "Garyndaşlygy",
            options = refs.value.relatives,
            selected = refs.value.relatives.firstOrNull { it.name == f.relativeness },
            onSelect = { o -> edit { copy(relativeness = o.name) } },
            optionLabel = { it.display },
        )
        DzInput(f.mobilePhone, { v -> edit { copy(mobilePhone = v) } }, label = "Mobil telefon", keyboardType = KeyboardType.Phone)
        DzInput(f.phone2, { v -> edit { copy(phone2 = v) } }, label = "Telefon 2", keyboardType = KeyboardType.Phone)
        DzInput(f.homePhone, { v -> edit { copy(homePhone = v) } }, label = "Öý telefony", keyboardType = KeyboardType.Phone)

        AddressFields(scope, repository, refs, form, districts)

        // Shows the last failure from doSave until the next save attempt clears it.
        saveError.value?.let { DzAlert(message = it, type = AlertType.ERROR) }
        // loading follows isSaving, which covers both the stop-list check and the save request.
        DzButton(
            text = if (isEdit) "Ýatda sakla" else "Goş",
            onClick = {
                save(studentId, repository, scope, onSaved, showErrors, form, isEdit, isSaving, saveError,
                    stopListMatches, parentQuery, avatar)
            },
            loading = isSaving.value,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
