package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ClassFormReferencesDto
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName
import com.velsara.app.feature.classes.data.PrecedingClassOption
import com.velsara.app.feature.classes.data.StageOption

private val classDayOptions = listOf(
    Opt("odd", "Täk günler (1, 3, 5)"),
    Opt("even", "Jübüt günler (2, 4, 6)"),
    Opt("everyday", "Her gün (1 - 6)")
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClassEditScreen(
    classId: Int? = null,
    repository: ClassesRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // A `classId` of 0 or below opens the form as a new class.
    val isEdit = classId != null && classId > 0
    var isLoading by remember { mutableStateOf(true) }
    var isSaving by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Changing this value re-runs the loading effect
    var reloadKey by remember { mutableStateOf(0) }

    // ── Form reference data ──────────────────────────────────────────────
    var refs by remember { mutableStateOf(ClassFormReferencesDto()) }
    var teachers by remember { mutableStateOf<List<IdName>>(emptyList()) }
    var shifts by remember { mutableStateOf<List<IdName>>(emptyList()) }
    var precedingOptions by remember { mutableStateOf<List<PrecedingClassOption>>(emptyList()) }

    // ── Form fields ──────────────────────────────────────────────────────
    var className by remember { mutableStateOf("") }
    var stageId by remember { mutableStateOf<Int?>(null) }
    var shiftId by remember { mutableStateOf<Int?>(null) }
    var precedingClassIds by remember { mutableStateOf<List<Int>>(emptyList()) }
    var isActive by remember { mutableStateOf(true) }
    var ageGroup by remember { mutableStateOf("") }
    var branchId by remember { mutableStateOf<Int?>(1) }
    var roomId by remember { mutableStateOf<Int?>(null) }
    var weeks by remember { mutableStateOf<Int?>(12) }
    var classDays by remember { mutableStateOf("odd") }
    var startDate by remember { mutableStateOf("") }
    var endDate by remember { mutableStateOf("") }
    var maxStudents by remember { mutableStateOf<Int?>(15) }
    var displayOrder by remember { mutableStateOf<Int?>(0) }
    var mainTeacherId by remember { mutableStateOf<Int?>(0) }
    var secondMainTeacherId by remember { mutableStateOf<Int?>(0) }
    var supporterTeacherId by remember { mutableStateOf<Int?>(0) }
    var subjectDisplayName by remember { mutableStateOf("") }
    var categoryId by remember { mutableStateOf<Int?>(null) }
    var subCategoryId by remember { mutableStateOf<Int?>(null) }
    var subjectId by remember { mutableStateOf<Int?>(null) }
    var subCategories by remember { mutableStateOf<List<IdName>>(emptyList()) }
    var subjects by remember { mutableStateOf<List<IdName>>(emptyList()) }
    var showStagePicker by remember { mutableStateOf(false) }

    fun onStageChange(option: StageOption) {
        stageId = option.id
        // Dates from the stage fill only blank fields, so dates already entered or loaded are
        // never overwritten.
        if (startDate.isBlank()) startDate = option.startDate
        if (endDate.isBlank()) endDate = option.endDate
    }

    suspend fun loadSubCategories(catId: Int) {
        // A failed lookup leaves an empty list without setting `errorMessage`.
        subCategories = repository.getSubcategories(catId).getOrElse { emptyList() }
    }

    suspend fun loadSubjects(subCatId: Int) {
        subjects = repository.getSubjects(subCatId).getOrElse { emptyList() }
    }

    // ── Load form references and class data ──────────────────────────────
    LaunchedEffect(reloadKey) {
        // The old error is cleared so a reload via `reloadKey` can succeed cleanly.
        errorMessage = null
        val refsResult = repository.getClassFormReferences()
        if (refsResult.isFailure) {
            errorMessage = refsResult.exceptionOrNull()?.message ?: "Maglumat ýüklenmedi"
            isLoading = false
            return@LaunchedEffect
        }

        val r = refsResult.getOrThrow()
        refs = r
        teachers = r.teachers
        shifts = r.shifts
        precedingOptions = r.precedingClasses

        // ── Default stage for new class ──────────────────────────────────
        if (!isEdit) {
            // The default is the stage marked current, else the first stage. With no stages, the
            // stage and dates stay unset.
            val defaultStage = r.stages.firstOrNull { it.isCurrent } ?: r.stages.firstOrNull()
            if (defaultStage != null) {
                onStageChange(defaultStage)
            }
            isLoading = false
            return@LaunchedEffect
        }

        // ── Load existing class data for editing ─────────────────────────
        val editResult = repository.getClassForEdit(classId!!)
        // A failed edit fetch sets the error but still reaches `isLoading = false`. The fields
        // then keep their new-class defaults, and no default stage is applied.
        if (editResult.isFailure) {
            errorMessage = editResult.exceptionOrNull()?.message ?: "Synp maglumatlary ýüklenmedi"
        }

        editResult.getOrNull()?.let { dto ->
            className = dto.name
            stageId = dto.stageId
            shiftId = dto.shiftId
            // Older records may carry only the single `precedingClassId`. When the list is empty,
            // that id is used instead, and a null yields an empty list.
            precedingClassIds = if (dto.precedingClassIds.isEmpty())
                listOfNotNull(dto.precedingClassId)
            else
                dto.precedingClassIds
            ageGroup = dto.ageGroup
            // A branch id of 0 or below falls back to 1, the same default as a new form.
            branchId = dto.branchId.takeIf { it > 0 } ?: 1
            roomId = dto.roomId
            weeks = dto.weeks
            // A blank value falls back to "odd", the first key in `classDayOptions`.
            classDays = dto.classDays.ifBlank { "odd" }
            // When `toIso` yields null, the raw server string is kept rather than clearing the
            // date.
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
            subjectDisplayName = dto.currentSubject?.name ?: ""
            // Teachers already assigned to the class but absent from the references are appended
            // by id, so no id appears twice.
            teachers = teachers + dto.assignedTeachers.filter { teacher ->
                teachers.none { it.id == teacher.id }
            }
            // The current shift gets the same treatment as the current subject: it is added only
            // if its id is missing, with the suffix when disabled.
            dto.currentShift?.let { shift ->
                if (shifts.none { it.id == shift.id }) {
                    shifts = shifts + IdName(shift.id, if (shift.disabled) "${shift.name} (Ýapyk)" else shift.name)
                }
            }
            categoryId = dto.categoryId
            subCategoryId = dto.subCategoryId
            subjectId = dto.subjectId
            dto.categoryId?.let { loadSubCategories(it) }
            // Subjects must load before the current subject is checked, because `loadSubjects`
            // replaces the whole list and would drop a subject appended earlier.
            dto.subCategoryId?.let { loadSubjects(it) }
            // The class's current subject is appended when the loaded list lacks its id. A
            // disabled one gets the "(Ýapyk)" suffix, so the stored `subjectId` still has a label.
            dto.currentSubject?.let { subject ->
                if (subjects.none { it.id == subject.id }) {
                    subjects = subjects + IdName(subject.id, if (subject.disabled) "${subject.name} (Ýapyk)" else subject.name)
                }
            }
        }
        isLoading = false
    }

    // ── Render the scaffold content ──────────────────────────────────────
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isEdit) "Synpy üýtget" else "Täze synp") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                // While loading, the spinner wins even if an error is already set.
                isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                errorMessage != null -> Text(
                    errorMessage.orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }
}
