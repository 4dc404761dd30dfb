/*
 * Shows one class's details and its student roster, and hosts every per-student and per-class
 * action sheet the user can open from it. A keyed LaunchedEffect fetches the class detail from the
 * repository into local Compose state, and reload() reruns it by bumping a counter. The role from
 * SessionRepository and the permission flags in the loaded ClassDetailDto together decide which
 * toolbar buttons, menu items and the add button appear. Each action writes a DetailDialog into
 * one shared slot, and the `when` below the Scaffold draws the matching sheet. Sheets that change
 * data clear that slot and call reload() when they finish.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoading
import com.velsara.app.core.ui.theme.DzPrimary
import com.velsara.app.core.ui.theme.DzPrimarySoft
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassesRepository
import kotlinx.coroutines.launch

/**
 * classId selects the class to fetch and is passed on to each route and sheet that needs it. Every
 * navigation out of the screen, except going back, goes through onNavigate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClassDetailScreen(
    classId: Int,
    repository: ClassesRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // The scope is tied to this composition, so password resets and confirm-dialog requests
    // launched here are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Being a teacher hides the edit, teachers and SMS actions and the add button, whatever the
    // dto flags say.
    val isTeacher = sessionRepo.isTeacher()
    // These holders use remember, not rememberSaveable, so they survive recomposition but not a
    // configuration change. After such a change the screen starts with a null detail and loads
    // again.
    val detail = remember { mutableStateOf<ClassDetailDto?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // This counter's value matters only as a LaunchedEffect key. Any change to it restarts the
    // fetch.
    val reloadKey = remember { mutableStateOf(0) }
    // Only one dialog or sheet can be open at a time, because opening another replaces the value
    // in this slot.
    val activeDialog = remember { mutableStateOf<DetailDialog?>(null) }
    val showSmsSheet = remember { mutableStateOf(false) }

    fun reload() {
        // For example, a counter at 0 becomes 1, the effect key changes, and Compose cancels any
        // running fetch and starts a new one.
        reloadKey.value = reloadKey.value + 1
    }

    // The effect restarts whenever classId or the reload counter changes.
    LaunchedEffect(classId, reloadKey.value) {
        // Keep the old data on screen while refreshing; only show the loader on first load.
        if (detail.value == null) loading.value = true
        // Any earlier error is cleared first, so a successful retry leaves the list visible rather
        // than the error view.
        error.value = null
        // The result either replaces the detail or stores the failure message. If the exception
        // has no message, a fixed fallback text is stored instead.
        repository.getClassDetail(classId)
            .onSuccess { detail.value = it }
            .onFailure { error.value = it.message ?: "Synp maglumatlary ýüklenmedi" }
        // Runs after either outcome, so a failed first load still leaves the loader and shows the
        // error branch.
        loading.value = false
    }

    // The state value is copied to a local so the branches below can smart-cast it after their
    // null checks.
    val dto = detail.value
    val classInfo = dto?.classInfo
    // `== true` turns a null dto into false, so the add button stays hidden until data arrives. It
    // then needs canManageStudents and a non-teacher user.
    val canManage = dto?.let { it.canManageStudents && !isTeacher } == true

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(classInfo?.name ?: "Klas") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Rounded.ArrowBack, contentDescription = "Yza")
                    }
                },
                actions = {
                    dto?.let { current ->
                        if (current.canEditClass && !isTeacher) {
                            // The edit action needs both the dto's canEditClass flag and a
                            // non-teacher session.
                            IconButton(onClick = { onNavigate(AppRoute.ClassEdit(classId)) }) {
                                Icon(Icons.Rounded.Edit, contentDescription = "Üýtget")
                            }
                        }
                        // The teachers action checks only the role, not any dto flag.
                        if (!isTeacher) {
                            IconButton(onClick = { activeDialog.value = DetailDialog.Teachers }) {
                                Icon(Icons.Rounded.Person, contentDescription = "Mugallymlar")
                            }
                            // The SMS menu appears only when canViewPassSms is set.
                            if (current.canViewPassSms) {
                                // The expanded flag is remembered inside this branch, so it
                                // belongs only to this menu.
                                var expanded by remember { mutableStateOf(false) }
                                Box {
                                    IconButton(onClick = { expanded = true }) {
                                        Icon(Icons.Rounded.Sms, contentDescription = "SMS")
                                    }
                                    DropdownMenu(
                                        expanded = expanded,
                                        onDismissRequest = { expanded = false },
                                    ) {
                                        // This first item also needs canSendCredentials. The
                                        // password item below is shown whenever the menu itself
                                        // is.
                                        if (current.canSendCredentials) {
                                            DropdownMenuItem(
                                                text = { Text("Iberme ibermegi") },
                                                onClick = {
                                                    expanded = false
                                                    activeDialog.value = DetailDialog.Sms
                                                },
                                            )
                                        }
                                        DropdownMenuItem(
                                            text = { Text("Parol SMS") },
                                            onClick = {
                                                expanded = false
                                                activeDialog.value = DetailDialog.PasswordSms
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                },
            )
        },
        floatingActionButton = {
            if (canManage) {
                // Opens the add-student sheet; the sheet's onDone later triggers reload().
                FloatingActionButton(onClick = { activeDialog.value = DetailDialog.AddStudent }) {
                    Icon(Icons.Rounded.PersonAdd, contentDescription = "Okuwçy goşmak")
                }
            }
        },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // Branch order matters. The loader wins first. Then an error wins over any stale dto,
            // so a failed refresh replaces the list with the error view. Both error views retry
            // through reload().
            when {
                loading.value -> DzLoading()
                error.value != null -> DzErrorState(error.value!!, ::reload)
                dto == null -> DzErrorState("Maglumat ýok", ::reload)
                else -> {
                    // The 96dp bottom padding lets the last row scroll above the floating button.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp),
                        contentPadding = PaddingValues(bottom = 96.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        item {
                            Spacer(Modifier.height(8.dp))
                            ClassHeaderCard(dto)
                        }
                        // The prefix makes the text non-blank whenever number is non-null, so the
                        // badge shows exactly when the class has a number.
                        val number = dto.classInfo.number?.let { "Klas birikmesi: $it" }
                        if (!number.isNullOrBlank()) {
                            item {
                                DzBadge(text = number, color = DzPrimary, containerColor = DzPrimarySoft)
                            }
                        }
                        item {
                            // The count comes from the loaded list, so it updates only after a
                            // reload.
                            Text(
                                text = "Okuwçylar (${dto.students.size})",
                                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                        // An empty list shows a single empty-state item instead of rows.
                        if (dto.students.isEmpty()) {
                            item {
                                DzEmptyState(
                                    title = "Okuwçy ýok",
                                    body = "+ düwmesi bilen okuwçy goşuň",
                                )
                            }
                        } else {
                            // Student ids are used as item keys. They must be unique within the
                            // list, because Compose rejects duplicate keys in a LazyColumn.
                            items(dto.students, key = { it.id }) { student ->
                                StudentRow(
                                    student = student,
                                    dto = dto,
                                    isTeacher = isTeacher,
                                    onOpen = { onNavigate(AppRoute.StudentDetail(student.id)) },
                                    onAttendance = { status ->
                                        onNavigate(AppRoute.Attendance(classId, status, student.id))
                                    },
                                    onLaunchGame = { onNavigate(AppRoute.HubLaunch(student.id)) },
                                    onDcoin = { activeDialog.value = DetailDialog.Dcoin(student) },
                                    onSwitchClass = { activeDialog.value = DetailDialog.Switch(student) },
                                    onQuit = { activeDialog.value = DetailDialog.Quit(student) },
                                    onDelete = { activeDialog.value = DetailDialog.Delete(student) },
                                    onBookReturn = { activeDialog.value = DetailDialog.BookRemove(student) },
                                    onResetPassword = {
                                        scope.launch {
                                            // The reset runs straight from the row without a
                                            // confirm dialog or reload, and its result is reported
                                            // only through a snackbar.
                                            runCatching { repository.resetStudentPassword(student.id) }
                                                .onSuccess {
                                                    sessionRepo.showSnackbar(
                                                        "Okuwçynyň paroly täzelendi",
                                                        it.message.ifBlank { "SMS iberildi." },
                                                    )
                                                }
                                                .onFailure {
                                                    sessionRepo.showSnackbar(
                                                        "Parol täzelenmedi",
                                                        it.message ?: "Näsazlyk ýüze çykdy.",
                                                    )
                                                }
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheets are drawn after the Scaffold, so they appear above it. Every dismiss path sets
    // the slot back to null, which removes the sheet.
    when (val dialog = activeDialog.value) {
        null -> {}

        // The class start and end dates are passed as nullable strings, since classInfo is null
        // until the first load succeeds.
        DetailDialog.AddStudent -> AddStudentSheet(
            classId = classId,
            repository = repository,
            classStartIso = classInfo?.startDateIso,
            classEndIso = classInfo?.endDateIso,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload() },
        )

        // Any change to the teachers closes the sheet and refetches the class detail.
        DetailDialog.Teachers -> TeachersSheet(
            classId = classId,
            repository = repository,
            onDismiss = { activeDialog.value = null },
            onChanged = { activeDialog.value = null; reload() },
        )

        // This sheet is drawn only while detail data is loaded. Confirming closes it and opens the
        // hub route with a null student id.
        DetailDialog.Sms -> dto?.let {
                ClassSmsSheet(
                    classId = classId,
                    detail = it,
                    repository = repository,
                    onConfirm = {
                        activeDialog.value = null
                        onNavigate(AppRoute.HubLaunch(null))
                    },
                    onDismiss = { activeDialog.value = null },
                )
            }

        // The student count passed in is the size of the loaded roster.
        DetailDialog.PasswordSms -> dto?.let {
                ClassPasswordSmsSheet(
                    classId = classId,
                    className = classInfo?.name.orEmpty(),
                    studentCount = it.students.size,
                    repository = repository,
                    onDismiss = { activeDialog.value = null },
                )
            }

        is DetailDialog.Dcoin -> DcoinSheet(
            classId = classId,
            student = dialog.student,
            repository = repository,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload() },
        )

        is DetailDialog.Switch -> SwitchClassSheet(
            student = dialog.student,
            fromClassName = classInfo?.name.orEmpty(),
            repository = repository,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload() },
        )

        is DetailDialog.Quit -> DzConfirmDialog(
            title = "Duýduryş",
            message = "\"${dialog.student.displayName}\" talyby bu klasdan çykarmak isleýärsiňizmi?",
            confirmText = "Hawa, klasdan çykar",
            onConfirm = {
                scope.launch {
                    // On success the dialog closes and the detail reloads. On failure the dialog
                    // stays open and a snackbar shows the error message or a fallback text.
                    repository.quitClass(classId, dialog.student.id)
                        .onSuccess {
                            activeDialog.value = null
                            reload()
                        }
                        .onFailure {
                            sessionRepo.showSnackbar("Duýduryş", it.message ?: "Näsazlyk ýüze çykdy.")
                        }
                }
            },
            onDismiss = { activeDialog.value = null },
        )

        is DetailDialog.Delete -> DzConfirmDialog(
            title = "Duýduryş",
            message = "\"${dialog.student.displayName}\" talyby synp sanawyndan doly pozmak isleýärsiňizmi?",
            onConfirm = {
                scope.launch {
                    // This follows the same success and failure handling as the quit request, but
                    // calls deleteStudent.
                    repository.deleteStudent(classId, dialog.student.id)
                        .onSuccess {
                            activeDialog.value = null
                            reload()
                        }
                        .onFailure {
                            sessionRepo.showSnackbar("Duýduryş", it.message ?: "Näsazlyk ýüze çykdy.")
                        }
                }
            },
            onDismiss = { activeDialog.value = null },
        )

        is DetailDialog.BookRemove -> {
            // A blank date is treated as missing, so the message below leaves out the
            // parenthesised date. For example, "" gives no date, and a non-blank date appears as "
            // (date)".
            val givenDate = dialog.student.bookGivenDate?.takeIf { it.isNotBlank() }
            DzConfirmDialog(
                title = "Kitap statusyny aýyrmak",
                message = "Bu okuwça (${dialog.student.displayName}) ozal kitap berlipdir${if (givenDate != null) " ($givenDate)" else ""}. Hakykatdan hem aýyrmak isleýärsiňizmi?",
                confirmText = "Hawa, aýyr",
                onConfirm = {
                    scope.launch {
                        // This follows the same pattern as the quit and delete requests. The
                        // dialog closes and the roster reloads only after the repository reports
                        // success.
                        repository.removeStudentBook(classId, dialog.student.id)
                            .onSuccess {
                                activeDialog.value = null
                                reload()
                            }
                            .onFailure {
                                sessionRepo.showSnackbar("Duýduryş", it.message ?: "Näsazlyk ýüze çykdy.")
                            }
                    }
                },
                onDismiss = { activeDialog.value = null },
            )
        }
    }

}
