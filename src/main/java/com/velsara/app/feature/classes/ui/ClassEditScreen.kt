/*
 * Builds the create-or-edit form for a class. The ClassEditScreen composable owns every field as a
 * remembered MutableState. One LaunchedEffect loads the reference lists and, in edit mode, the
 * existing class. The screen then hands the same state holders to three section composables and to
 * save. Because children receive holders rather than values, a write in any section is seen by the
 * others and by save, which reads .value only when the button is clicked. Until loading finishes,
 * a spinner or the load error replaces the form. save validates the fields, builds a ClassSaveDto,
 * calls the repository in a coroutine and leaves through onBack on success.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMultiSelect
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ClassFormReferencesDto
import com.velsara.app.feature.classes.data.ClassSaveDto
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName
import com.velsara.app.feature.classes.data.PrecedingClassOption
import com.velsara.app.feature.classes.data.StageOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These are the values stored in the class days field and sent on save. "odd" is the default for
 * new classes and the fallback when a loaded class has a blank value. The schedule section matches
 * the stored string against value, so an unknown string shows no selection.
 */
private val classDayOptions = listOf(
    DayOption("odd", "Täk günler (1, 3, 5)"),
    DayOption("even", "Jübüt günler (2, 4, 6)"),
    DayOption("everyday", "Her gün (1 - 6)")
)

/**
 * A null, zero or negative classId opens the screen in create mode, and a positive one loads that
 * class for editing. repository supplies the references, the class data and the save call.
 * sessionRepo is only passed on to the schedule section for its admin check.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClassEditScreen(
    classId: Int? = null,
    repository: ClassesRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val isEdit = classId != null && classId > 0
    // Starts true so the first frame shows the spinner. Every exit path of the loading effect sets
    // it back to false.
    var isLoading by remember { mutableStateOf(true) }
    // These three are kept as holder objects rather than delegates because they are passed to
    // helpers that read and write .value themselves. includeOthers starts checked.
    val savingState = remember { mutableStateOf(false) }
    val showErrors = remember { mutableStateOf(false) }
    val includeOthers = remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Changing this value re-runs the loading effect
    var reloadKey by remember { mutableStateOf(0) }

    // ── Form reference data ──────────────────────────────────────────────
    val refsState = remember { mutableStateOf(ClassFormReferencesDto()) }
    // Delegates to refsState, so assigning refs inside the effect updates the same state the form
    // sections read.
    var refs by refsState
    // Filled from the references, then extended in edit mode with the class's assigned teachers
    // that are not already listed.
    var teachers by remember { mutableStateOf<List<IdName>>(emptyList()) }
    val shiftsState = remember { mutableStateOf<List<IdName>>(emptyList()) }
    var shifts by shiftsState
    val precedingState = remember { mutableStateOf<List<PrecedingClassOption>>(emptyList()) }
    var precedingOptions by precedingState

    // ── Form fields ──────────────────────────────────────────────────────
    val nameState = remember { mutableStateOf("") }
    val stageIdState = remember { mutableStateOf<Int?>(null) }
    val shiftIdState = remember { mutableStateOf<Int?>(null) }
    val precedingIdsState = remember { mutableStateOf<List<Int>>(emptyList()) }
    val ageGroupState = remember { mutableStateOf("") }
    // Branch starts at 1, the same value save falls back to for a non-positive branch.
    val branchIdState = remember { mutableStateOf(1) }
    val roomIdState = remember { mutableStateOf<Int?>(null) }
    // Defaults for a new class: 12 weeks, "odd" days, empty dates, 15 students and display order
    // 0.
    val weeksState = remember { mutableStateOf(12) }
    val classDaysState = remember { mutableStateOf("odd") }
    val startDateState = remember { mutableStateOf("") }
    val endDateState = remember { mutableStateOf("") }
    val maxStudentsState = remember { mutableStateOf(15) }
    val displayOrderState = remember { mutableStateOf(0) }
    // A teacher id of 0 means the slot is empty. The duplicate check in save drops such ids before
    // comparing.
    val mainTeacherState = remember { mutableStateOf(0) }
    val secondMainTeacherState = remember { mutableStateOf(0) }
    val supporterTeacherState = remember { mutableStateOf(0) }
    val subjectNameState = remember { mutableStateOf("") }
    val categoryIdState = remember { mutableStateOf<Int?>(null) }
    val subCategoryIdState = remember { mutableStateOf<Int?>(null) }
    val subjectIdState = remember { mutableStateOf<Int?>(null) }
    // Option lists for the subcategory and subject selectors. The repository loaders replace them,
    // and a category change empties the subject list.
    val subCategoriesState = remember { mutableStateOf<List<IdName>>(emptyList()) }
    val subjectsState = remember { mutableStateOf<List<IdName>>(emptyList()) }
    // Delegated views over the holders above. The loading effect writes through these, while the
    // UI sections receive the holders themselves.
    var className by nameState
    var stageId by stageIdState
    var shiftId by shiftIdState
    var precedingClassIds by precedingIdsState
    var isActive by remember { mutableStateOf(true) }
    var ageGroup by ageGroupState
    var branchId by branchIdState
    var roomId by roomIdState
    var weeks by weeksState
    var classDays by classDaysState
    var startDate by startDateState
    var endDate by endDateState
    var maxStudents by maxStudentsState
    var displayOrder by displayOrderState
    var mainTeacherId by mainTeacherState
    var secondMainTeacherId by secondMainTeacherState
    var supporterTeacherId by supporterTeacherState
    var subjectDisplayName by subjectNameState
    var categoryId by categoryIdState
    var subCategoryId by subCategoryIdState
    var subjectId by subjectIdState
    var subCategories by subCategoriesState
    var subjects by subjectsState
    var showStagePicker by remember { mutableStateOf(false) }

    // ── Load form references and class data ──────────────────────────────
    LaunchedEffect(reloadKey) {
        // Cleared first, so a later run that succeeds shows the form again instead of an earlier
        // error.
        errorMessage = null
        // References are loaded first because no selector has options without them. A failure
        // stops here and shows the exception message, or a fixed fallback text, instead of the
        // form.
        val refsResult = repository.getClassFormReferences()
        if (refsResult.isFailure) {
            errorMessage = refsResult.exceptionOrNull()?.message ?: "Maglumat ýüklenmedi"
            isLoading = false
            return@LaunchedEffect
        }

        // Copied into separate states because edit mode later extends teachers, shifts and
        // preceding options with entries the references lack.
        val r = refsResult.getOrThrow()
        refs = r
        teachers = r.teachers
        shifts = r.shifts
        precedingOptions = r.precedingClasses

        // ── Default stage for new class ──────────────────────────────────
        if (!isEdit) {
            // Picks the stage marked current, otherwise the first stage. With stages [A,
            // B(current)], B is chosen and its dates are copied. With no stages, the stage and
            // dates stay empty.
            val defaultStage = r.stages.firstOrNull { it.isCurrent } ?: r.stages.firstOrNull()
            if (defaultStage != null) {
                onStageChange(stageIdState, startDateState, endDateState, defaultStage)
            }
            // Create mode ends here, and no class data is fetched.
            isLoading = false
            return@LaunchedEffect
        }

        // ── Load existing class data for editing ─────────────────────────
        val editResult = repository.getClassForEdit(classId!!)
        // A failure is recorded but does not return. isLoading is still cleared below, and the
        // non-null errorMessage makes the error text replace the form.
        if (editResult.isFailure) {
            errorMessage = editResult.exceptionOrNull()?.message ?: "Synp maglumatlary ýüklenmedi"
        }

        editResult.getOrNull()?.let { dto ->
            className = dto.name
            stageId = dto.stageId
            shiftId = dto.shiftId
            // Falls back to the single precedingClassId when the list is empty. An empty list with
            // precedingClassId 7 gives [7]. With no id at all, the selection is empty.
            precedingClassIds = if (dto.precedingClassIds.isEmpty())
                listOfNotNull(dto.precedingClassId)
            else
                dto.precedingClassIds
            ageGroup = dto.ageGroup
            // A branch id of 0 or less becomes 1, matching the field's default.
            branchId = dto.branchId.takeIf { it > 0 } ?: 1
            roomId = dto.roomId
            weeks = dto.weeks
            // A blank stored value falls back to "odd", so the day selector always has an entry to
            // match.
            classDays = dto.classDays.ifBlank { "odd" }
            // Dates are held in the ISO form that the stage change writes. When toIso returns
            // null, the received string is kept as is.
            startDate = DzDates.toIso(dto.startDate) ?: dto.startDate
            endDate = DzDates.toIso(dto.endDate) ?: dto.endDate
            maxStudents = dto.maxStudents
            displayOrder = dto.displayOrder
            mainTeacherId = dto.mainTeacherId
            secondMainTeacherId = dto.secondMainTeacherId
            supporterTeacherId = dto.supportingTeacherId
            // Keep the class's own preceding classes selectable even if they are not in the references
            precedingOptions = dto.precedingClasses.filter { option ->
                precedingOptions.none { it.id == option.id }
            } + precedingOptions
            // Kept so the form can still label the current subject when its id is missing from the
            // loaded subjects list.
            subjectDisplayName = dto.currentSubject?.name ?: ""
            // Appends only teachers whose id is not already present, so each teacher id appears
            // once.
            teachers = teachers + dto.assignedTeachers.filter { teacher ->
                teachers.none { it.id == teacher.id }
            }
            // A shift the references do not offer is still added, so the stored shiftId has a
            // matching option. A disabled shift gets a suffix appended to its name.
            dto.currentShift?.let { shift ->
                if (shifts.none { it.id == shift.id }) {
                    shifts = shifts + IdName(shift.id, if (shift.disabled) "${shift.name} (Ýapyk)" else shift.name)
                }
            }
            categoryId = dto.categoryId
            subCategoryId = dto.subCategoryId
            subjectId = dto.subjectId
            // Both loaders suspend, so the subcategory list and then the subject list are fetched
            // before the spinner is removed. A failed load leaves that list unchanged.
            dto.categoryId?.let { loadSubCategories(repository, subCategoriesState, it) }
            dto.subCategoryId?.let { loadSubjects(repository, subjectsState, it) }
            // This must run after loadSubjects, because that call replaces the whole list and
            // would drop a subject added earlier. The subject is added only when its id is absent,
            // with a suffix when it is disabled.
            dto.currentSubject?.let { subject ->
                if (subjects.none { it.id == subject.id }) {
                    subjects = subjects + IdName(subject.id, if (subject.disabled) "${subject.name} (Ýapyk)" else subject.name)
                }
            }
        }
        // Reached after both a successful and a failed class load.
        isLoading = false
    }

    // ── Render the scaffold content ──────────────────────────────────────
    Scaffold(topBar = { ClassEditTopBar(isEdit, onBack) }) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Order matters: loading takes precedence over an error, and the form appears only
            // when neither applies.
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                errorMessage != null -> Text(
                    errorMessage.orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center)
                )
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The subject list, subject id and subject display name fill the group
                    // parameters of ClassEditFormFields. There they only build the label used to
                    // filter preceding classes.
                    ClassEditFormFields(
                        classId, nameState, showErrors, refsState, stageIdState, startDateState, endDateState, shiftsState, shiftIdState,
                        subjectsState, subjectIdState, subjectNameState, precedingState, precedingIdsState, includeOthers, ageGroupState,
                        branchIdState, roomIdState,
                    )
                    ClassSelectionFields(
                        scope, repository, showErrors, refsState, categoryIdState, subCategoryIdState, subjectIdState, subCategoriesState,
                        subjectsState,
                    )
                    // showErrors is passed as the schedule section's yearError, so date errors
                    // appear under the same rule as the other fields.
                    ClassEditScheduleFields(
                        sessionRepo, classDaysState, weeksState, startDateState, showErrors, endDateState, maxStudentsState, displayOrderState,
                    )
                    // save runs on click and reads each holder's current value at that moment. The
                    // button shows loading while savingState is true.
                    DzButton(
                        if (isEdit) "Ýatda sakla" else "Synp döret",
                        onClick = {
                            save(
                                scope, showErrors, nameState, stageIdState, shiftIdState, ageGroupState, categoryIdState, subCategoryIdState,
                                subjectIdState, startDateState, endDateState, refsState, mainTeacherState, secondMainTeacherState,
                                supporterTeacherState, savingState, precedingIdsState, branchIdState, roomIdState, weeksState, classDaysState,
                                maxStudentsState, displayOrderState, repository, classId, isEdit, onBack,
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        loading = savingState.value,
                    )
                }
            }
        }
    }
}

/**
 * Each read and write wrapper below gets or sets a MutableState's value with no other logic. A
 * write schedules recomposition of any composable that read that state.
 */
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

/**
 * Sets the stage id and copies the stage's dates into the date fields. Each date prefers the ISO
 * field and otherwise converts the display date. When both give null, the existing date is kept.
 * It is used for the default stage in create mode and for every stage the user picks.
 */
private fun onStageChange(stageId: MutableState<Int?>, startDate: MutableState<String>, endDate: MutableState<String>, option: StageOption) {
    writeIntegerA(stageId, option.id)
    // Dates are only overwritten when the stage provides them
    (option.startDateIso ?: DzDates.toIso(option.startDate))?.let { startDate.value = it }
    (option.endDateIso ?: DzDates.toIso(option.endDate))?.let { endDate.value = it }
}

/**
 * Replaces the subcategory list with the repository result for the given id, where callers pass a
 * category id. On failure the list keeps its earlier contents.
 */
internal suspend fun loadSubCategories(repository: ClassesRepository, subCategories: MutableState<List<IdName>>, subjectId: Int) {
    repository.getSubCategories(subjectId).onSuccess { writeIdNamesA(subCategories, it) }
}

/**
 * Works like loadSubCategories but for subjects. Callers pass a subcategory id as agreementId, and
 * a failure leaves the list unchanged.
 */
internal suspend fun loadSubjects(repository: ClassesRepository, subjects: MutableState<List<IdName>>, agreementId: Int) {
    repository.getSubjects(agreementId).onSuccess { writeIdNamesB(subjects, it) }
}

/**
 * Validates the form and submits it. Validation and DTO building happen on the calling thread.
 * Only the repository call and its result handling run in the coroutine.
 */
private fun save(scope: CoroutineScope, showErrors: MutableState<Boolean>, name: MutableState<String>, stageId: MutableState<Int?>, shiftId: MutableState<Int?>, ageGroup: MutableState<String>, categoryId: MutableState<Int?>, subCategoryId: MutableState<Int?>, subjectId: MutableState<Int?>, startDate: MutableState<String>, endDate: MutableState<String>, references: MutableState<ClassFormReferencesDto>, mainTeacherId: MutableState<Int>, secondMainTeacherId: MutableState<Int>, supportingTeacherId: MutableState<Int>, isSaving: MutableState<Boolean>, precedingClassIds: MutableState<List<Int>>, branchId: MutableState<Int>, roomId: MutableState<Int?>, weeks: MutableState<Int>, classDays: MutableState<String>, maxStudents: MutableState<Int>, displayOrder: MutableState<Int>, repository: ClassesRepository, classId: Int?, isEdit: Boolean, onBack: () -> Unit) {
    // Set before validating, so every field's err message becomes visible from the first attempt
    // onward, even when this attempt passes.
    showErrors.value = true
    // Requires a non-blank name, age group and both dates, and a non-null stage, shift, category,
    // subcategory and subject. Any gap shows one general message and returns before saving starts.
    if (name.value.isBlank() || stageId.value == null || shiftId.value == null || ageGroup.value.isBlank() || categoryId.value == null || subCategoryId.value == null || subjectId.value == null || startDate.value.isBlank() || endDate.value.isBlank()) { DzMessenger.show("Hökmany meýdançalary dolduryň"); return }
    // Teacher ids are checked only when the references allow managing teachers, matching the null
    // teacher ids sent otherwise.
    if (references.value.canManageTeachers) {
        // A teacher may be assigned to the class only once
        val teacherIds = listOf(mainTeacherId.value, secondMainTeacherId.value, supportingTeacherId.value).filter { it > 0 }
        // Ids of 0 are dropped first, so empty slots never collide. Main 5, second 5 and
        // supporting 0 give [5, 5] against the set {5}, so the save is rejected. Main 5 with the
        // other two at 0 gives [5], which passes.
        if (teacherIds.size != teacherIds.toSet().size) { DzMessenger.show("Bir mugallym synpa diňe bir gezek bellenip bilner!"); return }
    }
    // Set before the coroutine starts, so the button shows loading at once.
    isSaving.value = true
    // The arguments are positional, so their order must match ClassSaveDto's parameters. The first
    // preceding id is also sent as the single preceding value, or null for an empty list. The name
    // is trimmed, and a non-positive branch becomes 1. Teacher ids are null unless teachers may be
    // managed, and they are passed in the order main, supporting, second main.
    val dto = ClassSaveDto(name.value.trim(), stageId.value, shiftId.value, precedingClassIds.value.firstOrNull(), precedingClassIds.value, ageGroup.value, categoryId.value, subCategoryId.value, subjectId.value, branchId.value.takeIf { it > 0 } ?: 1, roomId.value, weeks.value, classDays.value, startDate.value, endDate.value, maxStudents.value, displayOrder.value, if (references.value.canManageTeachers) mainTeacherId.value else null, if (references.value.canManageTeachers) supportingTeacherId.value else null, if (references.value.canManageTeachers) secondMainTeacherId.value else null)
    // Runs in the screen's remembered coroutine scope, so the request is bound to this screen's
    // composition.
    scope.launch {
        // On success, the message depends on create or edit mode, and onBack leaves the screen. On
        // failure, the exception message or a fallback text is shown and the form stays open.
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
        // Cleared after either outcome, so the button becomes usable again after a failed save.
        isSaving.value = false
    }
}

/**
 * Returns the message only when a save attempt has set showErrors and the field is invalid. With
 * showErrors false, a blank name yields null. Once it is true, the name message is returned.
 */
private fun err(showErrors: MutableState<Boolean>, hasError: Boolean, message: String): String? = if (showErrors.value && hasError) message else null

/**
 * The title switches between the edit and create texts based on isEdit.
 */
@Composable private fun ClassEditTopBar(isEdit: Boolean, onBack: () -> Unit) {
    DzTopBar(if (isEdit) "Synpy üýtgetmek" else "Täze synp goşmak", onBack = onBack)
}

/**
 * Renders the basic section: name, stage, shift, preceding classes with their filter, age group,
 * branch and room. The group parameters carry the subject list, subject id and subject name, which
 * are used only to build the label handed to displayedPrecedingClasses.
 */
@Composable
private fun ColumnScope.ClassEditFormFields(
    currentClassId: Int?,
    nameState: MutableState<String>,
    showErrors: MutableState<Boolean>,
    options: MutableState<ClassFormReferencesDto>,
    stageId: MutableState<Int?>,
    stageStart: MutableState<String>,
    stageEnd: MutableState<String>,
    shiftOptions: MutableState<List<IdName>>,
    shiftId: MutableState<Int?>,
    groupOptions: MutableState<List<IdName>>,
    groupId: MutableState<Int?>,
    groupName: MutableState<String>,
    precedingOptions: MutableState<List<PrecedingClassOption>>,
    precedingIds: MutableState<List<Int>>,
    includeOthers: MutableState<Boolean>,
    ageGroup: MutableState<String>,
    branchId: MutableState<Int>,
    roomId: MutableState<Int?>,
) {
    DzFormSectionTitle(title = "Esasy maglumatlar", icon = Icons.Default.Info)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Required field. Its error appears only after a save attempt and only while the
        // trimmed-agnostic raw value is blank.
        DzInput(
            value = readName(nameState),
            onValueChange = { it -> writeName(nameState, it) },
            label = "Synp ady (Name)",
            error = err(
                showErrors,
                readName(nameState).isBlank(),
                "Synp ady hökmanydyr"
            ),
            required = true,
        )
        // Picking a stage goes through onStageChange, so it also overwrites both dates when the
        // stage provides them. For a current stage named A without dates, the label reads "A
        // [Häzirki] (— - —)". For a non-current one, it reads "A (— - —)".
        DzSelect(
            label = "Tapgyr (Stage)",
            options = readOptions(options).stages,
            selected = readOptions(options).stages.firstOrNull {
                it.id == readStageId(
                    stageId
                )
            },
            onSelect = { it -> onStageChange(stageId, stageStart, stageEnd, it) },
            optionLabel = {
                val startText = it.startDate ?: "—"
                val endText = it.endDate ?: "—"
                "${it.name}${if (it.isCurrent) " [Häzirki] " else " "}($startText - $endText)"
            },
            required = true,
            error = err(showErrors, readStageId(stageId) == null, "Tapgyr saýlaň"),
        )

        // The options may include the class's own shift, which was added during loading when the
        // references lacked it.
        DzSelect(
            label = "Smena (Shift)",
            options = shiftOptions.value,
            selected = shiftOptions.value.firstOrNull { it.id == shiftId.value },
            onSelect = { shiftId.value = it.id },
            optionLabel = { it.name },
            required = true,
            error = err(showErrors, readShiftId(shiftId) == null, "Smena saýlaň"),
        )

        // The selected stage's start date is resolved the same way onStageChange resolves it: the
        // ISO field first, then the converted display date. It can be null when no stage is
        // selected.
        val selectedStage = readOptions(options).stages.firstOrNull { it.id == readStageId(stageId) }
        // The subject's name from the loaded list comes first. Otherwise the stored subject name
        // is used when an id is set but not listed. If neither applies, the label is an empty
        // string.
        val selectedGroupLabel = groupOptions.value.firstOrNull { it.id == groupId.value }?.name
            ?: if (groupId.value != null) {
                groupName.value
            } else {
                ""
            }
        // Stage start as ISO date, falling back to converting the display date.
        val stageStartIso = selectedStage?.let { it.startDateIso ?: DzDates.toIso(it.startDate) }
        // displayedPrecedingClasses returns the options to show plus a hint text. The hint is
        // rendered below the checkbox only when it is not blank.
        val (displayedPreceding, precedingHint) = displayedPrecedingClasses(
            precedingOptions.value,
            currentClassId,
            precedingIds.value,
            stageId.value,
            stageStartIso,
            selectedGroupLabel,
            nameState.value,
            groupId.value,
            includeOthers.value,
        )
        // Taken from the full option list, not the displayed one, so a chosen class stays selected
        // while the filter hides it.
        val selectedPreceding = precedingOptions.value.filter { precedingIds.value.contains(it.id) }
        DzMultiSelect(
            label = "Öňki synp(lar) / Preceding classes",
            options = displayedPreceding,
            selected = selectedPreceding,
            onSelectedChange = { list -> precedingIds.value = list.map { it.id } },
            optionLabel = { it.name },
        )

        // Toggles includeOthers, which is one of the inputs to displayedPrecedingClasses above. It
        // starts checked.
        DzCheckboxRow(
            label = "Diňe degişli synplar",
            checked = includeOthers.value,
            onCheckedChange = { includeOthers.value = it },
        )

        if (precedingHint.isNotBlank()) {
            Text(
                text = precedingHint,
                color = dzTeal,
                fontSize = 12.sp,
            )
        }
        // A blank age group maps to null, so nothing shows as selected until one is picked.
        DzSelect(
            label = "Ýaş topary (Age Group)",
            options = readOptions(options).ageGroups,
            selected = ageGroup.value.ifBlank { null },
            onSelect = { ageGroup.value = it },
            optionLabel = { it },
            required = true,
            error = err(
                showErrors,
                readAgeGroup(ageGroup).isBlank(),
                "Ýaş toparyny saýlaň"
            ),
        )
        // Branch has no clear action, so it always holds an id. save also turns a non-positive
        // value into 1.
        DzSelect(
            label = "Şahamça (Branch)",
            options = readOptions(options).branches,
            selected = readOptions(options).branches.firstOrNull {
                it.id == readBranchId(
                    branchId
                )
            },
            onSelect = { branchId.value = it.id },
            optionLabel = { it.name },
            required = true,
        )
        // Room is optional: onClear resets it to null, and save sends it unchanged.
        DzSelect(
            label = "Otag (Room)",
            options = readOptions(options).rooms,
            selected = readOptions(options).rooms.firstOrNull {
                it.id == readRoomId(
                    roomId
                )
            },
            onSelect = { roomId.value = it.id },
            optionLabel = { it.name },
            onClear = { roomId.value = null },
        )
    }
}

// Category, subcategory and subject selectors of the class edit form.
@Composable private fun ColumnScope.ClassSelectionFields(
    scope: CoroutineScope,
    repository: ClassesRepository,
    showErrors: MutableState<Boolean>,
    // References
    formReferences: MutableState<ClassFormReferencesDto>,

    // Hierarchy State
    selectedCategoryId: MutableState<Int?>,
    selectedSubcategoryId: MutableState<Int?>,
    selectedSubjectId: MutableState<Int?>,
    subcategories: MutableState<List<IdName>>,
    subjects: MutableState<List<IdName>>
) {
    // Each selector is enabled only when the one above it has a value. All three are required by
    // save.
    DzFormSectionTitle(
        title = "Ders",
        icon = Icons.Default.MenuBook
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Selections are looked up by id in the current lists. An id missing from its list shows
        // as no selection, although the id itself stays set.
        val selectedCategory = readFormReferences(formReferences).categories.firstOrNull { it.id == readCategoryId(selectedCategoryId) }
        // Because the subject id and subject list are cleared synchronously, no subject from the
        // previous category survives while the new subcategories load.
        DzSelect(
            label = "Kategoriýa",
            options = readFormReferences(formReferences).categories,
            selected = selectedCategory,
            onSelect = { c ->
                // A new category clears the dependent selections and reloads the subcategories.
                writeCategoryId(selectedCategoryId,c.id)
                writeSubcategoryId(selectedSubcategoryId,null)
                writeSubjectId(selectedSubjectId,null)
                writeSubjects(subjects,emptyList())
                scope.launch { reloadSubCategories(c, repository, subcategories) }
            },
            optionLabel = { it.name },
            required = true,
            error = err(showErrors, readCategoryId(selectedCategoryId) == null, "Kategoriýa saýlaň")
        )

        val selectedSubcategory = readSubcategories(subcategories).firstOrNull { it.id == readSubcategoryId(selectedSubcategoryId) }
        // Disabled until a category is chosen. Picking a subcategory leaves the category
        // untouched.
        DzSelect(
            label = "Bölümçe (Subcategory)",
            options = readSubcategories(subcategories),
            selected = selectedSubcategory,
            onSelect = { sc ->
                // A new subcategory clears the subject and reloads the subjects.
                writeSubcategoryId(selectedSubcategoryId,sc.id)
                writeSubjectId(selectedSubjectId,null)
                scope.launch { reloadSubjects(sc, repository, subjects) }
            },
            optionLabel = { it.name },
            required = true,
            enabled = readCategoryId(selectedCategoryId) != null,
            error = err(showErrors, readSubcategoryId(selectedSubcategoryId) == null, "Bölümçe saýlaň")
        )

        val selectedSubject = readSubjects(subjects).firstOrNull { it.id == readSubjectId(selectedSubjectId) }
        // Disabled until a subcategory is chosen. Its options come from the list that loadSubjects
        // or reloadSubjects filled.
        DzSelect(
            label = "Ders (Subject)",
            options = readSubjects(subjects),
            selected = selectedSubject,
            onSelect = { writeSubjectId(selectedSubjectId,it.id) },
            optionLabel = { it.name },
            required = true,
            enabled = readSubcategoryId(selectedSubcategoryId) != null,
            error = err(showErrors, readSubjectId(selectedSubjectId) == null, "Ders saýlaň")
        )
    }
}


/**
 * Renders the schedule section. yearError is the shared showErrors flag, so date errors follow the
 * same save-attempt rule.
 */
@Composable
private fun ColumnScope.ClassEditScheduleFields(
    repository: SessionRepository,
    daySelection: MutableState<String>,
    weeks: MutableState<Int>,
    startYear: MutableState<String>,
    yearError: MutableState<Boolean>,
    endYear: MutableState<String>,
    maxStudents: MutableState<Int>,
    displayOrder: MutableState<Int>,
) {
    DzFormSectionTitle("Möhletler", Icons.Default.CalendarMonth)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // Finds the entry whose value equals the stored string. Picking an entry writes its value,
        // such as "even", back to the field.
        val classDaysOpt: DayOption? = classDayOptions.firstOrNull { it.value == readDaySelection(daySelection) }
        DzSelect(
            label = "Gün tertibi (Class Days)",
            options = classDayOptions,
            selected = classDaysOpt,
            onSelect = { writeDaySelection(daySelection, it.value) },
            optionLabel = { it.label },
        )
        // The input bounds weeks to 1 through 104.
        DzNumberInput(
            label = "Hepde sany (Total weeks)",
            value = readWeeks(weeks),
            onChange = { writeWeeks(weeks, it) },
            min = 1,
            max = 104,
            required = true,
        )
        // The two date pickers share the row equally through weight 1f.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The picker's string is stored as is, and save sends it unchanged. The error shows
            // only after a save attempt while the value is blank.
            DzDatePicker(
                label = "Başlanýan senesi",
                value = readStartYear(startYear),
                onChange = { writeStartYear(startYear, it) },
                required = true,
                modifier = Modifier.weight(1f),
                error = err(yearError, readStartYear(startYear).isBlank(), "Hökmany"),
                enabled = true,
            )
            DzDatePicker(
                label = "Gutarýan senesi",
                value = readEndYear(endYear),
                onChange = { writeEndYear(endYear, it) },
                required = true,
                modifier = Modifier.weight(1f),
                error = err(yearError, readEndYear(endYear).isBlank(), "Hökmany"),
                enabled = true,
            )
        }
        // The input bounds the value to 1 through 200. The field is not required, so its default
        // of 15 is sent if left alone.
        DzNumberInput(
            label = "Iň köp talyp sany (Max Students)",
            value = readMaxStudents(maxStudents),
            onChange = { writeMaxStudents(maxStudents, it) },
            min = 1,
            max = 200,
        )
        // Shown only when isAdmin returns true. For other users, the loaded or default value is
        // still sent by save.
        if (repository.isAdmin()) DzNumberInput(
            label = "Tertip belgisi (№ / Display Order)",
            value = readDisplayOrder(displayOrder),
            onChange = { writeDisplayOrder(displayOrder, it) },
            min = 0,
            max = 9999,
        )
    }
}

/**
 * More plain setters. Each one replaces the state's value and does nothing else.
 */
private fun writeError(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeReferences(state: MutableState<ClassFormReferencesDto>, value: ClassFormReferencesDto) {
    state.value = value
}

private fun writeFirstIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeSecondIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeThirdIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeFourthIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeFirstText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeFirstOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeSecondOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeIntList(state: MutableState<List<Int>>, value: List<Int>) {
    state.value = value
}

private fun writeSecondText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeThirdOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writePrecedingClassOptions(
    state: MutableState<List<PrecedingClassOption>>,
    value: List<PrecedingClassOption>,
) {
    state.value = value
}

private fun writeThirdText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeFourthOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeFifthOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeSixthOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeDaySelection(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeStartYear(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeEndYear(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Plain getters used by the section composables. Each returns the state's current value.
 */
private fun readAgeGroup(state: MutableState<String>): String = state.value

private fun readBranchId(state: MutableState<Int>): Int = state.value

private fun readCategoryId(state: MutableState<Int?>): Int? = state.value

private fun readDaySelection(state: MutableState<String>): String = state.value

private fun readDisplayOrder(state: MutableState<Int>): Int = state.value

private fun readEndYear(state: MutableState<String>): String = state.value

private fun readFormReferences(state: MutableState<ClassFormReferencesDto>): ClassFormReferencesDto = state.value

private fun readMaxStudents(state: MutableState<Int>): Int = state.value

private fun readName(state: MutableState<String>): String = state.value

private fun readOptions(state: MutableState<ClassFormReferencesDto>): ClassFormReferencesDto = state.value

private fun readRoomId(state: MutableState<Int?>): Int? = state.value

private fun readShiftId(state: MutableState<Int?>): Int? = state.value

private fun readStageId(state: MutableState<Int?>): Int? = state.value

private fun readStartYear(state: MutableState<String>): String = state.value

private fun readSubcategories(state: MutableState<List<IdName>>): List<IdName> = state.value

private fun readSubcategoryId(state: MutableState<Int?>): Int? = state.value

private fun readSubjectId(state: MutableState<Int?>): Int? = state.value

private fun readSubjects(state: MutableState<List<IdName>>): List<IdName> = state.value

private fun readWeeks(state: MutableState<Int>): Int = state.value

private fun writeCategoryId(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeDisplayOrder(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun writeIdNamesA(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeIdNamesB(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeIntegerA(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeMaxStudents(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun writeName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeSubcategoryId(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeSubjectId(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeSubjects(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeWeeks(state: MutableState<Int>, value: Int) {
    state.value = value
}
