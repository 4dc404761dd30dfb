package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassInfoDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each call changes the value, so anything keyed on it sees a new key every time.
 */
private fun reload(state: MutableState<Int>) {
    state.value = state.value + 1
}

private fun toggleBook(
    repository: SessionRepository,
    scope: CoroutineScope,
    state: MutableState<DetailDialog>,
    classesRepository: ClassesRepository,
    classId: Int,
    reloadKey: MutableState<Int>,
    item: ClassStudentItem,
) {
    // A locked book is never toggled here. The message shows the given date, or the fixed fallback
    // word when the date is null or blank.
    if (item.bookLocked) {
        val date = item.bookGivenDate?.takeIf { it.isNotBlank() } ?: "ozal"
        DzMessenger.show("Kitap $date berlen. Ertesi güne geçen soň diňe administrator üýtgedip biler.")
        return
    }
    // Admins confirm removing an already given book in a dialog
    if (repository.isAdmin && item.hasBook) {
        // Admins removing an already given book get the BookRemove dialog instead of an immediate
        // toggle. Non-admins, or any student without a book, fall through to the toggle below.
        state.value = DetailDialog.BookRemove(item)
        return
    }
    scope.launch {
        classesRepository.toggleBook(classId, item.studentId)
            .onSuccess { given ->
                DzMessenger.show(if (given) "Kitap berildi diýlip bellendi" else "Kitap berilmedik diýlip bellendi")
                // Runs only on success. Bumping the key makes observers of it refetch, so the list
                // shows the new book state.
                reload(reloadKey)
            }
            .onFailure { DzMessenger.error(it) }
    }
}

private fun downloadAgreement(
    scope: CoroutineScope,
    repository: ClassesRepository,
    item: ClassStudentItem,
    lang: String,
) {
    scope.launch {
        DzMessenger.show("Şertnama ýüklenýär...")
        repository.downloadAgreement(item.classStudentsId, lang)
            .onSuccess { file -> DzFiles.open(file) }
            .onFailure { DzMessenger.show(it.message ?: "Şertnamany ýükläp bolmady") }
    }
}

// ---- UI komponentler ----

@Composable
private fun classDetailTopBar(
    info: ClassInfoDto?,
    onBack: () -> Unit,
    detail: ClassDetailDto,
    onAction: (DetailDialog) -> Unit,
    classId: Int,
    flag: Boolean,
    repository: SessionRepository,
    scope: CoroutineScope,
    dialogState: MutableState<DetailDialog>,
) {
    // Falls back to a fixed title when info or its name is null or blank.
    DzTopBar(
        title = info?.name?.takeIf { it.isNotBlank() } ?: "Synp maglumaty",
        subtitle = info?.subjectName,
        onBack = onBack,
        actions = {
            classDetailTopBarContent(
                detail, onAction, classId, flag, repository, scope, info, dialogState,
            )
        },
    )
}
