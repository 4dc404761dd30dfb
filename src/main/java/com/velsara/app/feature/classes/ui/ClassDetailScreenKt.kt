/*
 * Shows one class's detail screen. ClassDetailScreen fetches a ClassDetailDto in a LaunchedEffect
 * keyed on classId and a reload counter, then passes it to the top bar, the add-student button and
 * the body. These, and the student rows, open a sheet or confirmation by writing a DetailDialog
 * into one shared MutableState, and the screen's when block renders it. Actions that change data
 * clear that state and call reload, whose counter bump re-runs the fetch. The body shows a
 * loading, error or empty state, or a LazyColumn with a header, student cards with exam bars and a
 * collapsible list of quit students.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzBorder
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.ClassBulkPasswordSmsResponse
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassInfoDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName
import kotlin.collections.listOfNotNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One class: its info card, teachers, students and quit students, with the actions of the top bar,
 * the add-student button and the sheets and confirmations those open.
 */
@Composable
fun ClassDetailScreen(
    classId: Int,
    repository: ClassesRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Scope tied to this composition. Coroutines launched from dialog confirmations run here and
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Read once here, so the body's rows receive the handler as a plain argument.
    val uriHandler = LocalUriHandler.current
    // Starts true so the first frame shows the loading box. With dto still null and loading false,
    // the body would fall through to the "not found" empty state.
    val loading = remember { mutableStateOf(true) }
    // Holds the message of the last failed fetch. Any successful fetch clears it.
    val error = remember { mutableStateOf<String?>(null) }
    // Reload counter used as a LaunchedEffect key. Each increment from reload re-runs
    // getClassDetail; for example, 0 becomes 1 after a student is added.
    val reloadKey = remember { mutableStateOf(0) }
    // The single open sheet or confirmation. The top bar, the FAB, the student rows and the when
    // block below all read and write this same state.
    val activeDialog = remember { mutableStateOf<DetailDialog?>(null) }
    // Expanded flag of the quit-students section. It lives at screen level, so it keeps its value
    // across reloads of the detail.
    val quitExpanded = remember { mutableStateOf(false) }
    // Last successfully loaded detail. A failed reload leaves it in place, so the body keeps
    // showing the old data instead of the error state.
    var dto by remember { mutableStateOf<ClassDetailDto?>(null) }
    // Read from the session on every recomposition. It hides the add-student button and limits
    // which parts of the header card a teacher sees.
    val isTeacherView = sessionRepo.isTeacher()

    // Re-runs when classId changes or reloadKey is bumped. A change in either key cancels a fetch
    // that is still in flight before starting the new one.
    LaunchedEffect(classId, reloadKey.value) {
        // A reload keeps the last detail on screen until the new one arrives.
        loading.value = dto == null
        // On success, stores the detail and clears any earlier error. On failure, keeps the
        // previous dto and records the exception message, or a fixed text when the exception has
        // none.
        repository.getClassDetail(classId)
            .onSuccess { dto = it; error.value = null }
            .onFailure { error.value = it.message ?: "Synp ýüklenmedi" }
        // Cleared after both outcomes so the body leaves the loading box.
        loading.value = false
    }
    // Null until the first successful load, and also when the loaded detail carries no class info.
    val classInfo = dto?.classInfo
    // Needs both the server's canManageStudents flag and a non-teacher session. A null dto gives
    // false, so no button appears before loading.
    val showAddStudent = dto?.canManageStudents == true && !isTeacherView

    // While dto is still null, the top bar receives a ClassDetailDto built from its default
    // arguments, so its actions come from those defaults rather than being skipped.
    Scaffold(
        topBar = { classDetailTopBar(classInfo, onBack, dto ?: ClassDetailDto(), onNavigate, classId, isTeacherView, sessionRepo, scope, activeDialog) },
        floatingActionButton = { ClassDetailAddStudentFab(showAddStudent, activeDialog) },
    ) { padding ->
        classDetailContent(
            dto, classInfo, isTeacherView, { onNavigate(AppRoute.ClassDetail(it.id)) }, onNavigate, scope, repository, uriHandler,
            sessionRepo, loading, error, reloadKey, activeDialog, quitExpanded, padding,
        )
    }

    // Only one dialog or sheet is open at a time; null closes it.
    when (val dialog = activeDialog.value) {
        // Nothing is open, so no sheet or dialog is composed.
        null -> {}
        // The class start and end dates are passed along and are null while classInfo is missing.
        // A completed add closes the sheet and then reloads.
        DetailDialog.AddStudent -> AddStudentSheet(
            classId, repository, classInfo?.startDateIso, classInfo?.endDateIso,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload(reloadKey) },
        )
        // As with AddStudent, a completed edit closes the sheet and triggers a reload.
        DetailDialog.Teachers -> TeachersSheet(
            classId, repository,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload(reloadKey) },
        )
        // Composed only when a detail is loaded. While dto is null the state can stay Sms, but
        // nothing is shown.
        DetailDialog.Sms -> dto?.let {
            // Opening exams from this sheet first closes it, then navigates to the class exams
            // route. Dismissing does not reload.
            ClassSmsSheet(
                classId, it, repository,
                onOpenExams = { activeDialog.value = null; onNavigate(AppRoute.ClassExams(classId)) },
                onDismiss = { activeDialog.value = null },
            )
        }
        // Also needs a loaded detail, because the sheet heading shows the current student count.
        // Sending from it never triggers a reload.
        DetailDialog.PasswordSms -> dto?.let {
            // A missing class name becomes an empty string in the sheet heading.
            ClassPasswordSmsSheet(classId, classInfo?.name.orEmpty(), it.students.size, repository, onDismiss = { activeDialog.value = null })
        }
        is DetailDialog.Dcoin -> DcoinSheet(
            classId, dialog.student, repository,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload(reloadKey) },
        )
        is DetailDialog.Switch -> SwitchClassSheet(
            dialog.student, classInfo?.name.orEmpty(), repository,
            onDismiss = { activeDialog.value = null },
            onDone = { activeDialog.value = null; reload(reloadKey) },
        )
        is DetailDialog.Quit -> DzConfirmDialog(
            title = "Duýduryş",
            message = "\"${dialog.student.displayName}\" talyby bu klasdan çykarmak isleýärsiňizmi?",
            confirmText = "Hawa, klasdan çykar",
            onConfirm = { scope.launch { quitStudentFromClass(repository, classId, dialog, reloadKey); activeDialog.value = null } },
            onDismiss = { activeDialog.value = null },
        )
        is DetailDialog.Delete -> DzConfirmDialog(
            title = "Duýduryş",
            message = "\"${dialog.student.displayName}\" talyby synp sanawyndan doly pozmak isleýärsiňizmi?",
            onConfirm = { scope.launch { deleteStudentFromClass(repository, classId, dialog, reloadKey); activeDialog.value = null } },
            onDismiss = { activeDialog.value = null },
        )
        is DetailDialog.BookRemove -> {
            // A blank given date is treated as absent, so the message gets no empty parentheses.
            val givenDate = dialog.student.bookGivenDate?.takeIf { it.isNotBlank() }
            // Confirming runs toggleBookFromClass in the screen scope and closes the dialog only
            // after that call returns. Dismissing leaves the book status unchanged.
            DzConfirmDialog(
                title = "Kitap statusyny aýyrmak",
                message = "Bu okuwça (${dialog.student.displayName}) ozal kitap berlipdir${if (givenDate != null) " ($givenDate)" else ""}. Hakykatdan hem aýyrmak isleýärsiňizmi?",
                confirmText = "Hawa, aýyr",
                onConfirm = { scope.launch { toggleBookFromClass(repository, classId, dialog, reloadKey); activeDialog.value = null } },
                onDismiss = { activeDialog.value = null },
            )
        }
    }
}

/**
 * Top-bar actions for a detail. Attendance and exam icons depend on the detail's permission flags,
 * followed by an overflow menu built from those flags and the session's roles. Menu entries that
 * open sheets only write the shared dialog state; the screen's when block then composes the sheet.
 * Nothing is shown when detail is null.
 */
@Composable
private fun RowScope.ClassDetailTopBarActions(
  detail: ClassDetailDto?,
  onNavigate: (AppRoute) -> Unit,
  classId: Int,
  showAddStudent: Boolean,
  repository: SessionRepository,
  scope: CoroutineScope,
  classInfo: ClassInfoDto?,
  state: MutableState<DetailDialog?>,
) {
  if (detail != null) {
    // Attendance needs canManageTeaching. Exams also open with canManageExams alone.
    if (detail.canManageTeaching) {
      IconButton(onClick = { onNavigate(AppRoute.ClassAttendances(classId)) }) {
        Icon(Icons.Default.FactCheck, contentDescription = "Ýoklamalar")
      }
    }
    if (detail.canManageTeaching || detail.canManageExams) {
      IconButton(onClick = { onNavigate(AppRoute.ClassExams(classId)) }) {
        Icon(Icons.Default.Quiz, contentDescription = "Synaglar")
      }
    }
    // The menu list is rebuilt on each recomposition, so its entries follow the current flags and
    // session roles.
    DzOverflowMenu(
      buildList {
        if (detail.canManageClasses) {
          add(DzAction("Synpy üýtgetmek", Icons.Default.Edit, onClick = { onNavigate(AppRoute.ClassEdit(classId)) }))
        }
        // The teachers entry appears only when showAddStudent is false and the detail allows
        // managing teachers.
        if (!showAddStudent && detail.canManageTeachers) {
          add(DzAction("Mugallymlary düzet", Icons.Default.People, onClick = { state.value = DetailDialog.Teachers }))
        }
        // Bulk SMS depends on the session's roles, not on the detail's flags.
        if (repository.isAdmin() || repository.isReception()) {
          add(DzAction("SMS ugrat", Icons.Default.Sms, onClick = { state.value = DetailDialog.Sms }))
        }
        // The password SMS entry needs either the StudentsManage permission or the admin role.
        if (repository.can("StudentsManage") || repository.isAdmin()) {
          add(DzAction(L.sendPasswordSms, Icons.Default.Key, onClick = { state.value = DetailDialog.PasswordSms }))
        }
        // The students export is offered only when at least one student exists, so an empty sheet
        // cannot be requested.
        if (detail.students.isNotEmpty()) {
          // The file name uses the class name, or the numeric classId when the name is missing or
          // blank. For example, class 42 with a blank name gives Synp_42_talyplar.
          val name = classInfo?.name?.takeIf { it.isNotBlank() } ?: classId
          add(
            dzExcelAction(
              scope = scope,
              fileName = "Synp_${name}_talyplar",
              sheetName = "Talyplar",
              rows = detail.students,
            ) {
              // One column per entry, in this order. Each lambda maps a student row to its cell
              // value.
              col("ID") { it.studentId }
              col("Doly ady") { it.displayName }
              col("Doglan senesi") { it.birthDate }
              col("Resminama") { it.documentDisplay }
              col("Mobil telefon") { it.mobilePhone }
              col("Hossary") { it.parent }
              col("Öý telefony") { it.homePhone }
              // Exams are read by position. getOrNull leaves a cell empty when fewer results
              // exist; a student with one exam fills only Synag 1.
              col("Synag 1") { it.exams.getOrNull(0) }
              col("Synag 2") { it.exams.getOrNull(1) }
              col("Synag 3") { it.exams.getOrNull(2) }
              // An average of zero or below becomes null, so an unset average exports as an empty
              // cell rather than 0.
              col("Ortaça") { it.averageGrade.takeIf { g -> g > 0 } }
              // The book flag is written as a yes/no word instead of a boolean.
              col("Kitap") { if (it.hasBook) "Hawa" else "Ýok" }
              col("Dcoin") { it.dcoinBalance }
            },
          )
        }
        // Quit students get a separate export with its own label. Its columns add agreement
        // number, start date and end date, and drop birth date, document, book and Dcoin.
        if (detail.quitStudents.isNotEmpty()) {
          // Uses the same name fallback as the students export.
          val name = classInfo?.name?.takeIf { it.isNotBlank() } ?: classId
          add(
            dzExcelAction(
              scope = scope,
              fileName = "Synp_${name}_cykanlar",
              sheetName = "Klasdan çykanlar",
              rows = detail.quitStudents,
              label = "Çykanlar — Excel (.xlsx)",
            ) {
              // Column order here is independent of the students export, so the two files do not
              // line up column for column.
              col("ID") { it.studentId }
              col("Doly ady") { it.displayName }
              col("Mobil telefon") { it.mobilePhone }
              col("Hossary") { it.parent }
              col("Öý telefony") { it.homePhone }
              col("Synag 1") { it.exams.getOrNull(0) }
              col("Synag 2") { it.exams.getOrNull(1) }
              col("Synag 3") { it.exams.getOrNull(2) }
              col("Ortaça") { it.averageGrade.takeIf { g -> g > 0 } }
              col("Şertnama №") { it.agreementNo }
              col("Başlan senesi") { it.startDate }
              col("Çykan senesi") { it.endDate }
            },
          )
        }
      },
    )
  }
}

/**
 * Extended FAB that opens the add-student sheet by setting the shared dialog state. When
 * showAddStudent is false, nothing is composed and the Scaffold has no floating button.
 */
@Composable
internal fun ClassDetailAddStudentFab(showAddStudent: Boolean, state: MutableState<DetailDialog?>) {
  if (showAddStudent) {
    ExtendedFloatingActionButton(
      text = { Text("Okuwçy goş") },
      icon = { Icon(Icons.Default.PersonAdd, contentDescription = null) },
      onClick = { state.value = DetailDialog.AddStudent },
      containerColor = dzTeal,
      contentColor = Color.White,
    )
  }
}

/**
 * Increments the counter that keys the screen's LaunchedEffect. Only the change matters: any new
 * value re-runs the fetch.
 */
internal fun reload(state: MutableState<Int>) {
    state.value = state.value + 1
}

/**
 * Decides what tapping a student's book icon does. A locked book only shows a message. An admin
 * tapping a book already given goes through the BookRemove confirmation. Every other case toggles
 * the status on the server immediately. The returned flag says whether the book is now given,
 * which picks the message, and success triggers a reload.
 */
internal fun toggleBook(
    repository: SessionRepository,
    scope: CoroutineScope,
    state: MutableState<DetailDialog?>,
    classesRepository: ClassesRepository,
    classId: Int,
    reloadKey: MutableState<Int>,
    item: ClassStudentItem,
) {
    if (item.bookLocked) {
        // The given date, or a fixed fallback word when the date is missing or blank, is inserted
        // into the message.
        val date = item.bookGivenDate?.takeIf { it.isNotBlank() } ?: "ozal"
        DzMessenger.show("Kitap $date berlen. Ertesi güne geçen soň diňe administrator üýtgedip biler.")
        // Returns before any dialog or server call, so locked rows never change through this
        // function.
        return
    }
    // Admins confirm removing an already given book in a dialog
    if (repository.isAdmin() && item.hasBook) {
        // Only records the dialog. The actual toggle runs later from the screen's BookRemove
        // confirmation.
        state.value = DetailDialog.BookRemove(item)
        return
    }
    // Non-admins, and admins marking a book as given, toggle immediately without a confirmation.
    scope.launch {
        classesRepository.toggleBook(classId, item.studentId)
            .onSuccess { given ->
                DzMessenger.show(if (given) "Kitap berildi diýlip bellendi" else "Kitap berilmedik diýlip bellendi")
                // Reloads only on success. On failure the error goes to the messenger and the list
                // is left as it was.
                reload(reloadKey)
            }
            .onFailure { DzMessenger.error(it) }
    }
}

/**
 * Downloads a student's agreement file in the given language and opens it. A progress message is
 * shown first. The request is keyed by the row's classStudentsId, not its studentId. Failures show
 * the exception message, or a fixed fallback when there is none.
 */
internal fun downloadAgreement(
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
    onNavigate: (AppRoute) -> Unit,
    classId: Int,
    flag: Boolean,
    repository: SessionRepository,
    scope: CoroutineScope,
    dialogState: MutableState<DetailDialog?>,
) {
    // The title falls back to a fixed text when the class name is null or blank. The subtitle is
    // the subject name and may be null.
    DzTopBar(
        title = info?.name?.takeIf { it.isNotBlank() } ?: "Synp maglumaty",
        subtitle = info?.subjectName,
        onBack = onBack,
        actions = {
            ClassDetailTopBarActions(
                detail, onNavigate, classId, flag, repository, scope, info, dialogState,
            )
        },
    )
}

// Body of the class detail screen: the loading, error and empty states,
// the teacher and schedule details, and the lists of students.
@Composable
internal fun classDetailContent(
    detail: ClassDetailDto?,
    data: ClassInfoDto?,
    isTeacherView: Boolean,
    onClassLookup: (IdName) -> Unit,
    onNavigate: (AppRoute) -> Unit,
    scope: CoroutineScope,
    repository: ClassesRepository,
    uriHandler: UriHandler,
    sessionRepository: SessionRepository,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    reloadKey: MutableState<Int>,
    detailStudentDialog: MutableState<DetailDialog?>,
    quitExpanded: MutableState<Boolean>,
    padding: PaddingValues,
) {
    // Applies the Scaffold's inner padding, so the content starts below the top bar.
    Box(
      modifier = Modifier.fillMaxSize().padding(padding),
      contentAlignment = Alignment.TopStart,
    ) {
      // Order matters. Loading wins first. Next comes the error state, but only while nothing has
      // ever loaded. Then comes the empty state. This ordering keeps the old list visible after a
      // failed reload.
      when {
        loading.value -> DzLoadingBox(text = "Ýüklenýär...")
        // Retry does not fetch directly; it only bumps the reload counter.
        error.value != null && detail == null -> DzErrorState(
          message = error.value!!,
          onRetry = { reload(reloadKey) },
        )
        // Also covers a detail that lacks class info, since the header and the rows need both.
        detail == null || data == null -> DzEmptyState(message = "Synp tapylmady")
        else -> {
          // The 96dp bottom padding leaves room below the last item, where the floating
          // add-student button sits.
          LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding =
              PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            // The header card is shown to non-teachers. Teachers see it only when they can award
            // Dcoin and Dcoin is enabled, and then it holds just the balance chip.
            if (!isTeacherView || (detail.canAwardDcoin && detail.isDcoinEnabled)) {
              item(key = "header") {
                DzCard {
                  if (detail.canAwardDcoin && detail.isDcoinEnabled) {
                    DzChip(
                      text =
                        "Dcoin balansyňyz: ${DzNum.fmt(detail.teacherDcoinBalance)} DC",
                      containerColor = DzOrange,
                      contentColor = Color.White,
                    )
                    Spacer(Modifier.height(8.dp))
                  }
                  if (!isTeacherView) {
                    // A missing main or supporting teacher name shows a placeholder word. The
                    // second main teacher row is left out entirely when blank.
                    InfoLine("Mugallym", data.mainTeacherName ?: "Bellenmedik", DzTeal)
                    if (!data.secondMainTeacherName.isNullOrBlank()) {
                      InfoLine("2-nji mugallym", data.secondMainTeacherName, DzTeal)
                    }
                    InfoLine("Kömekçi mugallym", data.supportingTeacherName ?: "Bellenmedik", DzTeal)
                    // Active substitution, if any.
                    if (!data.substituteTeacherName.isNullOrBlank()) {
                      // Builds the date suffix: the start date alone, or "start - end" when an end
                      // exists and differs from the start. Equal start and end dates therefore
                      // print only once.
                      val dateRange = buildString {
                        data.substituteStartDate?.let { append(DzDates.toDmy(it)) }
                        if (!data.substituteEndDate.isNullOrBlank() &&
                          data.substituteEndDate != data.substituteStartDate) {
                          append(" - "); append(DzDates.toDmy(data.substituteEndDate))
                        }
                      }
                      // The suffix is added in parentheses only when some date was appended. With
                      // no dates, the line is just the substitute's name.
                      InfoLine(
                        "Zamena",
                        data.substituteTeacherName + if (dateRange.isNotBlank()) " ($dateRange)" else "",
                        Color(0xFFD97706),
                      )
                    }
                    // Prefers the precedingClasses list. When that list is empty, the single
                    // precedingClass is used if non-null; otherwise the list is empty and nothing
                    // is shown.
                    val preceding =
                      data.precedingClasses.ifEmpty { listOfNotNull(data.precedingClass) }
                    if (preceding.isNotEmpty()) {
                      Spacer(Modifier.height(6.dp))
                      // The label switches to its plural form when more than one preceding class
                      // is listed.
                      Text(
                        if (preceding.size > 1) "Öňki synplar:" else "Öňki synp:",
                        color = DzMuted,
                        fontSize = 12.sp,
                      )
                      DzFlowRow {
                        // Each chip calls onClassLookup, which the screen maps to navigating to
                        // that class's own detail.
                        preceding.forEach { pc ->
                          DzChip(
                            text = "← ${pc.name}",
                            modifier =
                              Modifier.clickable { onClassLookup(pc) },
                          )
                        }
                      }
                    }
                    // Sequel (indiki) classes, tappable to navigate.
                    if (data.sequelClasses.isNotEmpty()) {
                      Spacer(Modifier.height(6.dp))
                      Text(
                        "Indiki synp:",
                        color = DzMuted,
                        fontSize = 12.sp,
                      )
                      DzFlowRow {
                        // Sequel chips use the same lookup callback as the preceding ones, with
                        // their own chip colours.
                        data.sequelClasses.forEach { sq ->
                          DzChip(
                            text = "${sq.name} →",
                            containerColor = Color(0xFFECFDF5),
                            contentColor = Color(0xFF047857),
                            modifier =
                              Modifier.clickable { onClassLookup(sq) },
                          )
                        }
                      }
                    }
                    Spacer(Modifier.height(8.dp))
                    // A 1dp divider separates the teacher lines from the schedule grid.
                    Box(
                      Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(DzBorderLight)
                    )
                    Spacer(Modifier.height(8.dp))
                    // Schedule grid, two cells per row.
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      // Both cells in each row get weight 1f, so the two columns split the width
                      // evenly.
                      GridCell("Tapgyr", data.stageName, Modifier.weight(1f))
                      GridCell("Smena", data.shiftName, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      GridCell("Şahamça", data.branchName, Modifier.weight(1f))
                      GridCell("Otag", data.roomName, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      GridCell("Ders", data.subjectName, Modifier.weight(1f))
                      GridCell("Günler", data.weekdaysText, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      // The dates are shown as they come in ClassInfoDto, unlike the substitution
                      // range, which goes through DzDates.toDmy.
                      GridCell("Başlanýan senesi", data.startDate, Modifier.weight(1f))
                      GridCell("Gutarýan senesi", data.endDate, Modifier.weight(1f))
                    }
                  }
                }
              }
            }
            // The count in the title is the size of the active students list only. Quit students
            // are counted in their own header.
            item(key = "students-title") {
              Text(
                "Synpdaky talyplar (${detail.students.size})",
                color = DzNavy,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
              )
            }
            // With no students, a hint line is added, and the items call below adds zero rows.
            if (detail.students.isEmpty()) {
              item(key = "no-students") {
                Text(
                  "Bu synpda entek talyp ýok.",
                  color = DzMuted,
                  fontSize = 12.sp,
                )
              }
            }
            // Keys use classStudentsId, so after a reload each row's state stays attached to the
            // same enrollment even if the order changes.
            items(
              detail.students.size,
              key = { "s-${detail.students[it].classStudentsId}" },
            ) { idx ->
              val s = detail.students[idx]
              // StudentItemContent returns row content, which is invoked immediately with this
              // item scope and the index.
              StudentItemContent(
                detail.students, isTeacherView, onNavigate, uriHandler, sessionRepository, scope, repository, data.id, data, detail,
                detailStudentDialog, reloadKey,
              )(this, idx)
            }
            // Collapsible "Klasdan çykanlar" section, shown only when the list
            // is not empty.
            if (detail.quitStudents.isNotEmpty()) {
              // Tapping the header row flips quitExpanded. The arrow icon mirrors that state.
              item(key = "quit-title") {
                Row(
                  modifier = Modifier
                    .fillMaxWidth()
                    .clickable { quitExpanded.value = !quitExpanded.value }
                    .padding(vertical = 4.dp),
                  verticalAlignment = Alignment.CenterVertically,
                ) {
                  Text(
                    "Klasdan çykanlar (${detail.quitStudents.size})",
                    color = DzRed,
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f),
                  )
                  Icon(
                    imageVector =
                      if (quitExpanded.value) Icons.Filled.ExpandLess
                      else Icons.Filled.ExpandMore,
                    contentDescription = null,
                    tint = DzRed,
                  )
                }
              }
              // Quit rows are added to the list only while expanded. When collapsed, the section
              // is just its header.
              if (quitExpanded.value) {
                // The q- prefix keeps these keys distinct from the s- keys above, because
                // LazyColumn keys must be unique across the whole list.
                items(
                  detail.quitStudents.size,
                  key = { "q-${detail.quitStudents[it].classStudentsId}" },
                ) { idx ->
                  ClassStudentItemContent(
                    detail.quitStudents, isTeacherView, { onNavigate(AppRoute.StudentDetail(it.studentId)) }, uriHandler,
                  )(this, idx)
                }
              }
            }
          }
        }
      }
    }
}

// Single "label: value" row; the label is muted and the value is shown in the given color.
@Composable
internal fun InfoLine(label: String, value: String, color: Color) {
    // Fills the width with only 1dp of vertical padding, so consecutive lines sit tightly stacked
    // in the header card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Text("$label: ", color = DzMuted, fontSize = 13.sp)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Student card: name row with book action, then contact and document details
// (full layout) or only the birth date (compact layout), then the exam bar.
@Composable
internal fun StudentCard(
    compact: Boolean,
    s: ClassStudentItem,
    onNameClick: (() -> Unit)?,
    showBookColumn: Boolean,
    onBookClick: () -> Unit,
    moreActions: List<DzAction>,
    onPhoneClick: (ClassStudentItem) -> Unit,
) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#${s.studentId}", color = DzMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
            // The name is clickable and teal only when onNameClick is given. Otherwise it is plain
            // navy text.
            Text(
                s.displayName,
                modifier = Modifier
                    .weight(1f)
                    .then(if (onNameClick != null) Modifier.clickable(onClick = onNameClick) else Modifier),
                color = if (onNameClick != null) DzTeal else DzNavy,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The book button is disabled for locked books, so onBookClick is not called from here
            // in that case.
            if (showBookColumn) {
                IconButton(
                    onClick = onBookClick,
                    modifier = Modifier.size(36.dp),
                    enabled = !s.bookLocked,
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.MenuBook,
                        contentDescription = if (s.hasBook) "Kitap berlen" else "Kitap berilmedik",
                        tint = when {
                            // Tint order: locked first at half alpha, then given, else grey. A
                            // locked book is therefore never grey, even when hasBook is false.
                            s.bookLocked -> Color(0xFF67C23A).copy(alpha = 0.5f)
                            s.hasBook -> Color(0xFF67C23A)
                            else -> Color(0xFF909399)
                        },
                    )
                }
            }
            // The Dcoin chip is drawn on every card, regardless of whether Dcoin is enabled for
            // the class.
            DzChip(
                "${DzNum.fmt(s.dcoinBalance)} DC",
                fg = Color(0xFFB45309),
                bg = Color(0xFFFFFBEB),
            )
            DzMoreActionsButton(s.displayName, moreActions)
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(DzBorderLight))
        Spacer(Modifier.height(8.dp))
        if (!compact) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text("Telefon", color = DzMuted, fontSize = 11.sp)
                    // A null or blank phone shows a dash and cannot be tapped. Otherwise, tapping
                    // calls onPhoneClick with the whole item.
                    if (s.mobilePhone.isNullOrBlank()) {
                        Text("—", color = DzMuted, fontSize = 13.sp)
                    } else {
                        Text(
                            text = "📞 ${s.mobilePhone}",
                            modifier = Modifier
                                .clickable { onPhoneClick(s) },
                            color = DzTeal,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                GridCell("Doglan senesi", s.birthDate, Modifier.weight(1f))
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                GridCell("Hossary", s.parent, Modifier.weight(1f))
                Column(Modifier.weight(1f)) {
                    Text("Resminama", color = DzMuted, fontSize = 11.sp)
                    // The document text is shown in a chip when present, and a dash otherwise.
                    if (s.documentDisplay.isNullOrBlank()) {
                        Text("—", color = DzMuted, fontSize = 13.sp)
                    } else {
                        DzChip(s.documentDisplay)
                    }
                }
            }
        } else {
            // In compact mode a missing birth date adds no line at all, not even a dash.
            if (!s.birthDate.isNullOrBlank()) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        "Doglan senesi: ",
                        color = DzMuted,
                        fontSize = 12.sp,
                    )
                    Text(
                        s.birthDate,
                        color = DzNavy,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        // Both layouts end with this spacer and the exam bar.
        Spacer(Modifier.height(8.dp))
        ExamsBar(s)
    }
}

/**
 * Four equal-width cells: three exam attempts from s.exam and the average, which shows a dash when
 * zero or below. A flagged attempt gets a (G) suffix on its label and a bold, underlined value in
 * its own colour. It also gets a small line with the earlier grade when originalGrade returns one.
 * The average cell is never treated as a retake.
 */
@Composable
fun ExamsBar(s: ClassStudentItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Positions matter: indexes 0 to 2 line up with isRetake and originalGrade, and index 3 is
        // the average.
        val exams = listOf(
            "Synag 1" to s.exam(0),
            "Synag 2" to s.exam(1),
            "Synag 3" to s.exam(2),
            "Orta\u00e7a" to if (s.averageGrade > 0) DzNum.fmt(s.averageGrade) else "—",
        )
        exams.forEachIndexed { i, (label, value) ->
            // Re-sit flag (only the 3 attempts)
            val retake = if (i < 3) s.isRetake(i) else false
            // weight(1f) inside the spaced row makes the four cells equal in width after the 6dp
            // gaps. Index 3 gets a separate background colour.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (i == 3) Color(0xFFE8FBF7) else Color(0xFFF4F6F9))
                    .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = if (retake) "$label (G)" else label,
                    color = DzMuted,
                    fontSize = 10.sp,
                )
                Text(
                    text = value,
                    color = if (retake) Color(0xFF7C3AED) else DzNavy,
                    fontSize = 13.sp,
                    fontWeight = if (i == 3 || retake) FontWeight.Bold else FontWeight.SemiBold,
                    textDecoration = if (retake) TextDecoration.Underline else null,
                )
                // Show the original grade below a re-sit
                if (retake) {
                    // originalGrade may return null for a retake, in which case no extra line is
                    // added.
                    val original = s.originalGrade(i)
                    if (original != null) {
                        Text(
                            text = "öňki: $original",
                            color = DzMuted,
                            fontSize = 9.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Card for a student who left the class. It shows an id and name header, then, unless isQuitting
 * is true, phone, parent, home phone and agreement number. In both cases it ends with start and
 * end dates and the exam bar. The name is tappable only when onOpenDetail is non-null.
 */
@Composable
internal fun QuitStudentCard(
    isQuitting: Boolean,
    item: ClassStudentItem,
    onOpenDetail: (() -> Unit)?,
    onPhoneClick: (ClassStudentItem) -> Unit,
) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "#${item.studentId}",
                color = DzMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = item.displayName,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (onOpenDetail != null) DzTeal else DzNavy,
                modifier = Modifier.weight(1f).let {
                    if (onOpenDetail != null) it.clickable { onOpenDetail() } else it
                },
            )
        }
        Spacer(Modifier.height(6.dp))

        if (!isQuitting) {
            // Mobile phone + parent row; home phone + agreement row.
            Row(verticalAlignment = Alignment.Top) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(text = "Mobil telefon", color = DzMuted, fontSize = 11.sp)
                    val phone = item.mobilePhone
                    // Unlike StudentCard, the phone is shown without a prefix icon. A blank phone
                    // shows a dash and cannot be tapped.
                    if (!phone.isNullOrBlank()) {
                        Text(
                            text = phone,
                            color = DzTeal,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable { onPhoneClick(item) },
                        )
                    } else {
                        Text(text = "—", color = DzMuted, fontSize = 13.sp)
                    }
                }
                GridCell("Hossary", item.parent, Modifier.weight(1f))
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Top) {
                GridCell("Öý telefony", item.homePhone, Modifier.weight(1f))
                GridCell("Şertnama №", item.agreementNo, Modifier.weight(1f))
            }
            Spacer(Modifier.height(4.dp))
        }

        // Dates are shown whatever the value of isQuitting.
        Row(verticalAlignment = Alignment.Top) {
            GridCell("Başlan senesi", item.startDate, Modifier.weight(1f))
            GridCell("Çykan senesi", item.endDate, Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        ExamsBar(item)
    }
}

/**
 * Sheet for the bulk password SMS. Before sending, it shows the class name, the student count and
 * a switch that limits the send to students without a password. After a successful send, the
 * confirm action disappears and the server's counts replace the switch. A failed send leaves
 * result null, so the form stays and can be sent again.
 */
@Composable
private fun ClassPasswordSmsSheet(
    classId: Int,
    className: String,
    studentCount: Int,
    repository: ClassesRepository,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Defaults to true, so only students without a password are targeted unless the switch is
    // turned off.
    val onlyWithoutPassword = remember { mutableStateOf(true) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Non-null only after a successful send. It switches the sheet from form mode to result mode.
    val result = remember { mutableStateOf<ClassBulkPasswordSmsResponse?>(null) }

    // confirmLabel and onConfirm become null and confirmEnabled becomes false once a result
    // exists, so only cancel remains after sending.
    DzFormSheet(
        title = L.sendPasswordSms,
        onDismiss = onDismiss,
        confirmLabel = if (result.value == null) L.sendSms else null,
        onConfirm = if (result.value == null) {
            {
                // Each attempt clears the previous error before starting.
                error.value = null
                loading.value = true
                // Sends the bulk password SMS request and stores its outcome in the sheet state
                scope.launch {
                    try {
                        // getOrThrow turns a failed Result into an exception, so the catch below
                        // records its message.
                        result.value = repository.sendBulkPasswordSms(classId, onlyWithoutPassword.value).getOrThrow()
                    } catch (e: Exception) {
                        error.value = e.message
                    } finally {
                        // Clears the loading flag whether the send succeeded or threw.
                        loading.value = false
                    }
                }
            }
        } else null,
        isLoading = loading.value,
        confirmEnabled = result.value == null,
        cancelLabel = L.cancel,
    ) {
        Text(
            text = "$className ($studentCount talyp)",
            color = dzNavy,
            fontWeight = FontWeight.SemiBold,
        )
        if (!error.value.isNullOrBlank()) {
            DzAlert(text = error.value!!, type = AlertType.ERROR)
        }

        // Read into a local so the non-null check smart-casts across all the result rows.
        val doneResult = result.value
        if (doneResult != null) {
            // Uses the server's message when it is non-blank, otherwise a generic success text.
            DzAlert(
                text = doneResult.message?.takeIf { it.isNotBlank() } ?: L.success,
                type = AlertType.SUCCESS,
            )
            // The four counts are shown as the response reports them: new passwords, queued SMS,
            // and students skipped for already having a password or for lacking a phone.
            DzInfoRow(
                label = "Täze parol döredildi",
                value = doneResult.processedCount.toString(),
            )
            DzInfoRow(
                label = "SMS nobata goşuldy",
                value = doneResult.smsQueuedCount.toString(),
            )
            DzInfoRow(
                label = "Öň paroly bar (geçildi)",
                value = doneResult.skippedAlreadyHasPassword.toString(),
            )
            DzInfoRow(
                label = "Telefony ýok (geçildi)",
                value = doneResult.skippedNoPhone.toString(),
            )
        } else {
            DzSwitchRow(
                label = L.onlyWithoutPassword,
                checked = onlyWithoutPassword.value,
                onCheckedChange = { onlyWithoutPassword.value = it },
            )
        }
    }
}
