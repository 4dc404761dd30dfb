package com.velsara.app.feature.students.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.stoplist.StopListConfirmDialog
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.FormReferencesDto
import com.velsara.app.feature.students.data.OptionItem
import com.velsara.app.feature.students.data.ParentSearchItem
import com.velsara.app.feature.students.data.StudentEditDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.delay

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
    val isEdit = studentId != null && studentId > 0
    val scope = rememberCoroutineScope()
    var isLoading by remember { mutableStateOf(true) }
    var isSaving by remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf<String?>(null) }

    var selectedPhotoUrl by remember { mutableStateOf<String?>(null) }
    // Üýtgände maglumatlar täzeden ýüklenýär.
    var reloadKey by remember { mutableStateOf(0) }
    var pickedFile by remember { mutableStateOf<PickedFile?>(null) }
    var isBusy by remember { mutableStateOf(false) }

    var refs by remember { mutableStateOf(FormReferencesDto()) }
    var districts by remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    var stopListMatches by remember { mutableStateOf<List<StopListMatch>>(emptyList()) }
    var parentQuery by remember { mutableStateOf("") }
    var parentSuggestions by remember { mutableStateOf<List<ParentSearchItem>>(emptyList()) }

    // form state
    var form by remember { mutableStateOf(StudentEditDto()) }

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
        // A reload drops the old error. In edit mode a student-load failure overwrites any refs
        // error.
        loadError = null
        // Refs her wagt ýüklenýär (goşmak üçin hem)
        repository.getFormReferences().onSuccess { refs = it }
            .onFailure { loadError = it.message }
        // Add mode needs only refs, so loading ends here.
        if (!isEdit) {
            isLoading = false
            return@LaunchedEffect
        }
        // isEdit guarantees studentId is non-null and greater than 0.
        repository.getStudentForEdit(studentId!!).onSuccess { st ->
            // `toDmy` "—" gaýtarsa, doglan senesi boş saklanýar.
            val cleanedBirth = DzDates.toDmy(st.birthDate).takeIf { it != "\u2014" }
            form = st.copy(birthDate = cleanedBirth ?: "")
            parentQuery = st.parentSurname
            // Districts load only when welayatId is set. A failure leaves the list empty.
            st.welayatId?.let { w ->
                repository.getDistricts(w).onSuccess { districts = it }
            }
        }.onFailure { loadError = it.message ?: "Talyp maglumatlary ýüklenmedi" }
        // Loading ends on both success and failure.
        isLoading = false
    }

    // Ene-ata gözlegi (350ms garaşyp). `suppressSearch` bir gezek gözlegi geçirýär.
    var suppressSearch by remember { mutableStateOf(true) }
    LaunchedEffect(parentQuery) {
        // suppressSearch starts true, so the first run, made with the initial empty query, sends
        // no request.
        if (suppressSearch) {
            suppressSearch = false
            return@LaunchedEffect
        }
        // " a " trims to "a", which is under 2 characters, so suggestions are cleared and no
        // request is made.
        if (parentQuery.trim().length < 2) {
            parentSuggestions = emptyList()
            return@LaunchedEffect
        }
        // Each new parentQuery restarts this effect and cancels the pending delay. Only a query
        // left unchanged for 350ms reaches searchParents.
        delay(350)
        // A failed search keeps the previous suggestions.
        repository.searchParents(parentQuery.trim()).onSuccess { parentSuggestions = it }
    }

    Scaffold(
        topBar = { StudentEditTopBar(isEdit = isEdit, onBack = onBack) },
    ) { padding ->
        StudentEditContent(
            padding = padding,
            isEdit = isEdit,
            isLoading = isLoading,
            loadError = loadError,
            form = form,
            reloadKey = reloadKey,
            onSaved = onSaved,
            studentId = studentId,
            scope = scope,
            repository = repository,
            selectedPhotoUrl = selectedPhotoUrl,
            pickedFile = pickedFile,
            pickPhoto = pickPhoto,
            isBusy = isBusy,
            refs = refs,
            parentQuery = parentQuery,
            parentSuggestions = parentSuggestions,
            suppressSearch = suppressSearch,
            districts = districts,
            isSaving = isSaving,
            stopListMatches = stopListMatches,
        )
    }

    // Dismissing the dialog clears the matches without saving.
    if (stopListMatches.isNotEmpty()) {
        // The remember keys leave out form, pickedFile, selectedPhotoUrl, parentQuery and
        // isSaving, so changes to those alone do not rebuild this lambda.
        val confirmStop = remember(studentId, scope, repository, isEdit, onSaved) {
            {
                // Matches are cleared first, so the dialog leaves composition before doSave
                // starts.
                stopListMatches = emptyList()
                doSave(studentId, scope, isSaving, selectedPhotoUrl, form,
                    parentQuery, repository, pickedFile, isEdit, onSaved)
            }
        }
        StopListConfirmDialog(
            matches = stopListMatches,
            onConfirm = confirmStop,
            onDismiss = { stopListMatches = emptyList() },
        )
    }
}
