/*
 * Builds a Compose screen that creates a new class or edits an existing one, holding every form
 * input as a remembered MutableState. A LaunchedEffect keyed on a retry counter fetches
 * permissions, the teacher list and, for an existing class, its detail, then fills the field
 * states and merges the joined detail into the permissions value. While that runs a loading box
 * shows. A failure shows an error state whose retry bumps the counter, and success shows cards
 * that read and write the same state holders. The save button hands those holders to saveClass,
 * which reads them when pressed.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopAppBar
import com.velsara.app.feature.classes.data.IdName

/**
 * A null classId means create mode; it picks the title, the button text and whether any detail is
 * loaded.
 */
@Composable
fun ClassEditScreen(
    classId: Int?,
    onBack: () -> Unit,
    onSaved: () -> Unit
) {
    // The repositories are read from DzComponent on each recomposition rather than remembered; the
    // effect and the save lambda use whichever instances are current when they run.
    val repository = DzComponent.classesRepository
    val employeesRepository = DzComponent.employeesRepository
    val sessionRepository = DzComponent.sessionRepository
    val scope = rememberCoroutineScope()

    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Bumping this counter is the only thing that restarts the load effect, since it is the
    // effect's sole key.
    var retryCount by remember { mutableIntStateOf(0) }
    // Kept as a State object rather than a delegate so saveClass can set it; the button reads
    // isSaving.value to show its loading state.
    val isSaving = remember { mutableStateOf(false) }

    var permissions by remember { mutableStateOf(ClassEditPermissions()) }
    // The field holders are plain MutableState objects so the same instance can go to several
    // child cards and to saveClass, which all read and write it directly.
    val nameField = remember { mutableStateOf("") }
    // Starts with a preset schedule text instead of empty. In edit mode the load replaces it with
    // d.schedule, which becomes empty when the server value is null.
    val scheduleField = remember { mutableStateOf("Dd/Ch/Ac | 10-12") }
    val startDateField = remember { mutableStateOf("") }
    val subjectField = remember { mutableStateOf("") }
    val roomField = remember { mutableStateOf("") }
    val capacityField = remember { mutableStateOf("") }
    val levelField = remember { mutableStateOf("") }
    val gradeField = remember { mutableStateOf("") }
    val durationField = remember { mutableStateOf("") }
    val lessonsField = remember { mutableStateOf("") }
    val daysField = remember { mutableStateOf("") }
    val priceField = remember { mutableStateOf("") }
    val notesField = remember { mutableStateOf("") }
    val languageField = remember { mutableStateOf("") }
    val minimumAgeField = remember { mutableStateOf("") }
    val maximumAgeField = remember { mutableStateOf("") }

    // Selected teacher ids for the three teacher slots; 0 means none.
    val mainTeacherId = remember { mutableStateOf(0) }
    val secondTeacherId = remember { mutableStateOf(0) }
    val supportTeacherId = remember { mutableStateOf(0) }
    // Filled only when permissions allow managing teachers, so in other cases the name fallback
    // below finds nothing and the teacher pickers are hidden.
    val teachers = remember { mutableStateOf<List<IdName>>(emptyList()) }

    val branchField = remember { mutableStateOf("") }
    val groupField = remember { mutableStateOf("") }
    val extraField = remember { mutableStateOf("") }
    val tagsField = remember { mutableStateOf("") }
    val colorField = remember { mutableStateOf("") }
    val visibilityField = remember { mutableStateOf("") }
    val statusField = remember { mutableStateOf("") }

    // Load permissions + teachers.
    LaunchedEffect(retryCount) {
        // Reset on every run so a retry shows the spinner again and drops the previous error.
        loading = true
        errorMessage = null
        // Any throw from permissions, teacherOptions or detail ends the whole block and goes to
        // onFailure.
        runCatching {
            permissions = repository.permissions()
            // Teachers load before the detail because the name-match fallback for teacher ids
            // searches this list.
            if (permissions.canManageTeachers) {
                teachers.value = teacherOptions(employeesRepository)
            }
            // Detail loads only for an existing class when the user may edit or manage teachers;
            // otherwise the form keeps its defaults.
            if (classId != null && (permissions.canEdit || permissions.canManageTeachers)) {
                val d = repository.detail(classId)
                nameField.value = d.name
                scheduleField.value = d.schedule.orEmpty()
                subjectField.value = d.subject.orEmpty()
                roomField.value = d.roomNumber.orEmpty()
                capacityField.value = d.capacity?.toString().orEmpty()
                gradeField.value = d.groupAgeIfModelsClassResource.orEmpty()
                // These three assign only on non-null values, so a retry whose detail has a null
                // age keeps the text entered or loaded earlier.
                if (d.languageId != null)        languageField.value = d.languageId.toString()
                if (d.minimumAge != null)        minimumAgeField.value = d.minimumAge.toString()
                if (d.maximumAge != null)        maximumAgeField.value = d.maximumAge.toString()
                // Use explicit IDs when present; fall back to name match.
                d.headTeacherId?.let                    { mainTeacherId.value = it }
                    ?: run {
                        d.headTeacherName?.takeIf { it.isNotBlank() }
                            ?.let { name -> teachers.value.firstOrNull { it.name == name }?.id?.let                                { mainTeacherId.value = it } }
                    }
                // Same id-then-name fallback as the main teacher, but it fills the support slot;
                // the second slot is never set from loaded data.
                d.teacherId?.let                    { supportTeacherId.value = it }
                    ?: run {
                        d.teacherName?.takeIf { it.isNotBlank() }
                            ?.let { name -> teachers.value.firstOrNull { it.name == name }?.id?.let                                { supportTeacherId.value = it } }
                    }
                durationField.value = d.monthsDuration?.toString().orEmpty()
                daysField.value = d.days?.toString().orEmpty()
                lessonsField.value = d.numberOfLessons?.toString().orEmpty()
                priceField.value = d.price?.toString().orEmpty()
                notesField.value = d.description.orEmpty()

                // Load the full joined detail.
                runCatching {
                    val h = repository.classDetail(classId)
                    // Merges the joined detail into permissions. Null values and empty lists keep
                    // the current entry, and startDate is replaced even when null. For example,
                    // resourcesContent ["a", "b"] becomes "a, b".
                    permissions = permissions.copy(
                        startDate = h.startDate,
                        language = h.language ?: permissions.language,
                        minimumAge = h.minimumAge ?: permissions.minimumAge,
                        maximumAge = h.maximumAge ?: permissions.maximumAge,
                        resourcesAsString = if (h.resourcesContent.isEmpty()) permissions.resourcesAsString
                            else h.resourcesContent.joinToString(", "),
                        selectedTagIds = if (h.selectedTagIds.isEmpty()) permissions.selectedTagIds
                            else h.selectedTagIds.toSet(),
                        selectedTeacherIds = teacherIdsFromClassDetail(h)
                    )
                }
                // Overrides groupField only with a non-blank frequency, so an absent group keeps
                // the current group text.
                val freq = d.group?.usualGroupFrequency
                if (!freq.isNullOrBlank()) groupField.value = freq
            }
        }.onSuccess { loading = false }
            .onFailure { e ->
                errorMessage = e.message ?: "Synpy ýüklenmedi"
                loading = false
            }
    }

    Scaffold(
        topBar = {
            DzTopAppBar(
                title = if (classId == null) "Täze synp" else "Synp üýtget",
                onBack = onBack,
                backContentDescription = "Yza"
            )
        }
    ) { padding ->
        when {
            // Order matters: loading wins over an error, and the form shows only when neither
            // applies.
            loading -> DzLoadingBox(Modifier.padding(padding))
            errorMessage != null -> DzErrorState(
                message = errorMessage!!,
                modifier = Modifier.padding(padding),
                onRetry = { loading = true; retryCount++ }
            )

            else -> {
                // Scrolling is applied after the Scaffold padding, so the 16dp inner padding
                // scrolls along with the content.
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    DzCard {
                        // Edits made here write straight into the screen's states, which saveClass
                        // later reads.
                        ClassEditBasics(
                            classId = classId,
                            nameField = nameField,
                            scheduleField = scheduleField,
                            permissions = permissions,
                            startDateField = startDateField,
                            subjectField = subjectField,
                            roomField = roomField,
                            capacityField = capacityField,
                            levelField = levelField,
                            gradeField = gradeField,
                            durationField = durationField,
                            lessonsField = lessonsField,
                            daysField = daysField,
                            priceField = priceField,
                            notesField = notesField,
                            languageField = languageField,
                            minimumAgeField = minimumAgeField,
                            maximumAgeField = maximumAgeField
                        )
                    }
                    // Section: Mugallymlar
                    if (permissions.canManageTeachers) {
                        // Shown only with teacher permission, matching the only case in which the
                        // teacher list is loaded.
                        DzCard {
                            DzFormSectionTitle("Mugallymlar", icon = Icons.Filled.People)
                            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                // Each picker's options leave out the ids chosen in the other two
                                // slots, so one teacher cannot fill two slots. For example, with
                                // main 5 and support 7, the second picker offers neither 5 nor 7.
                                val tchOpts = teachers.value
                                DzSelect(
                                    label = "Mugallym (Main teacher)",
                                    options = tchOpts.filter {
                                        it.id != supportTeacherId.value &&
                                            it.id != secondTeacherId.value
                                    },
                                    selected = tchOpts.firstOrNull { it.id == mainTeacherId.value },
                                    onSelect = { mainTeacherId.value = it.id },
                                    optionLabel = { it.name },
                                    onClear = { mainTeacherId.value = 0 }
                                )
                                DzSelect(
                                    label = "2-nji esasy mugallym (hökmany däl)",
                                    options = tchOpts.filter {
                                        it.id != mainTeacherId.value &&
                                            it.id != supportTeacherId.value
                                    },
                                    selected = tchOpts.firstOrNull { it.id == secondTeacherId.value },
                                    onSelect = { secondTeacherId.value = it.id },
                                    optionLabel = { it.name },
                                    onClear = { secondTeacherId.value = 0 }
                                )
                                DzSelect(
                                    label = "Kömekçi mugallym (Supporting teacher)",
                                    options = tchOpts.filter {
                                        it.id != mainTeacherId.value &&
                                            it.id != secondTeacherId.value
                                    },
                                    selected = tchOpts.firstOrNull { it.id == supportTeacherId.value },
                                    onSelect = { supportTeacherId.value = it.id },
                                    optionLabel = { it.name },
                                    onClear = { supportTeacherId.value = 0 }
                                )
                            }
                        }
                    }

                    DzCard {
                        // Receives the scope and classes repository along with states that
                        // ClassEditBasics also edits, such as scheduleField, durationField and
                        // gradeField, so a change in one card shows in the other.
                        ClassEditSchedule(
                            scope = scope,
                            repository = repository,
                            permissions = permissions,
                            groupField = groupField,
                            scheduleField = scheduleField,
                            branchField = branchField,
                            durationField = durationField,
                            gradeField = gradeField,
                            extraField = extraField
                        )
                    }

                    DzCard {
                        // Uses the session repository, and shares subjectField, scheduleField and
                        // roomField with the basics card.
                        ClassEditRooms(
                            repository = sessionRepository,
                            tagsField = tagsField,
                            colorField = colorField,
                            subjectField = subjectField,
                            scheduleField = scheduleField,
                            roomField = roomField,
                            visibilityField = visibilityField,
                            statusField = statusField
                        )
                    }

                    val isEdit = classId != null
                    val primaryText = if (isEdit) "Üýtgetmeleri ýatda sakla" else "Synpy döret"
                    // Only scope, repository, classId, isEdit and onSaved key this lambda. It
                    // still sees current input because the field holders are stable State objects,
                    // and the delegated permissions are read through their State when the lambda
                    // runs. isSaving goes as its State, so the save can mark itself as running.
                    val onSave = remember(scope, repository, classId, isEdit, onSaved) {
                        { saveClass(
                            scope, scheduleField, nameField, startDateField,
                            levelField, languageField, groupField, branchField,
                            durationField, subjectField, roomField, permissions,
                            mainTeacherId, secondTeacherId, supportTeacherId, isSaving,
                            priceField, minimumAgeField, maximumAgeField,
                            colorField, tagsField, visibilityField, statusField,
                            repository, classId, isEdit, onSaved
                        ) }
                    }
                    DzButton(
                        text = primaryText,
                        onClick = onSave,
                        loading = isSaving.value,
                        modifier = Modifier.fillMaxWidth().height(48.dp)
                    )
                    // Leaves room under the button at the end of the scrolled content.
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
