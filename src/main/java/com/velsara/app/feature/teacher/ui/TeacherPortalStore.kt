/*
 * Creates a TeacherPortalStore and keeps it across recompositions, tied to the caller's
 * composition coroutine scope.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.Loadable
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.DcoinReason
import com.velsara.app.feature.classes.data.SaveAttendanceRequest
import com.velsara.app.feature.classes.data.SaveAttendanceResponse
import com.velsara.app.feature.classes.data.SaveExamRequest
import com.velsara.app.feature.classes.data.SaveExamResponse
import com.velsara.app.feature.teacher.data.StaffVendingSummaryDto
import com.velsara.app.feature.teacher.data.TeacherCampDto
import com.velsara.app.feature.teacher.data.TeacherClassStudentDto
import com.velsara.app.feature.teacher.data.TeacherDcoinHistoryDto
import com.velsara.app.feature.teacher.data.TeacherEventsDto
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import com.velsara.app.feature.teacher.data.TeacherHomeDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkListDto
import com.velsara.app.feature.teacher.data.TeacherRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun rememberTeacherPortalStore(
    repository: TeacherRepository,
    classes: ClassesRepository,
): TeacherPortalStore {
    val scope = rememberCoroutineScope()
    // Keyed only on repository, so a new classes instance alone does not rebuild the store.
    return remember(repository) {
        TeacherPortalStore(repository, classes, scope)
    }
}

/*
 * Holds the teacher portal's data as Loadable instances, each wrapping one repository call and
 * launched in the shared coroutine scope. Per-class students and homework loaders are created on
 * first request and cached by class id, so refreshAll reloads only what has already been used.
 * Compose snapshot state holds the selected class, refresh progress, the avatar upload and busy
 * action keys, so the UI recomposes when they change. User actions go through run, which uses its
 * key in busy to block repeat launches until the block finishes.
 */


/**
 * Стор учительского кабинета: данные, выбранный класс, занятость действий и фото.
 */
class TeacherPortalStore(
    val repository: TeacherRepository,
    val classes: ClassesRepository,
    private val scope: CoroutineScope,
) {
    val home: Loadable<TeacherHomeDto> = Loadable(scope) { repository.getHome() }
    val events: Loadable<TeacherEventsDto> = Loadable(scope) { repository.getEvents() }
    val camp: Loadable<TeacherCampDto> = Loadable(scope) { repository.getCamp() }
    val history: Loadable<TeacherDcoinHistoryDto> = Loadable(scope) { repository.getDcoinHistory() }
    val vending: Loadable<StaffVendingSummaryDto> = Loadable(scope) { repository.getVendingSummary() }
    /** Причины начисления dcoin. */
    val reasons: Loadable<List<DcoinReason>> = Loadable(scope) { classes.getDcoinReasons() }

    /** Ленивые кеши по классам. */
    private val students = mutableMapOf<Int, Loadable<List<TeacherClassStudentDto>>>()
    /**
     * Plain maps, not snapshot state, and this class never removes entries, so each class id keeps
     * one Loadable for the store's lifetime.
     */
    private val homework = mutableMapOf<Int, Loadable<TeacherHomeworkListDto>>()

    /**
     * Null means no explicit choice, and selectedGroup then falls back to the first group.
     */
    var selectedClassId by mutableStateOf<Int?>(null)

    /** Увеличивается при каждом refreshAll. */
    var reloadKey by mutableStateOf(0)
        private set
    var refreshing by mutableStateOf(false)
        private set

    var avatarUrl by mutableStateOf<String?>(null)
        private set
    var avatarUploading by mutableStateOf(false)
        private set

    /** Ключи выполняющихся действий. */
    val busy: SnapshotStateMap<String, Unit> = mutableStateMapOf()

    val groups: List<TeacherGroupDto>
        get() = home.value?.groups.orEmpty()

    /**
     * If the id matches no group, for example 7 when the groups have ids 3 and 5, the group with
     * id 3 is returned. The result is null only when home has no value or no groups.
     */
    val selectedGroup: TeacherGroupDto?
        get() = groups.firstOrNull { it.classId == selectedClassId } ?: groups.firstOrNull()

    /** Loadable учеников класса (создаётся лениво). */
    fun studentsOf(classId: Int) = students.getOrPut(classId) {
        Loadable(scope) { repository.getClassStudents(classId) }
    }

    /** Loadable домашних заданий класса (создаётся лениво). */
    fun homeworkOf(classId: Int) = homework.getOrPut(classId) {
        Loadable(scope) { repository.getHomework(classId) }
    }

    /**
     * Перезагружает home и обновляет уже использованные Loadable; увеличивает reloadKey.
     */
    fun refreshAll() {
        // A second call while the home reload is in flight returns without reloading anything or
        // bumping reloadKey. The flag is cleared only by the home reload callback, so the other
        // loaders finishing does not affect it.
        if (refreshing) return
        refreshing = true
        home.reload { refreshing = false }
        listOf(events, camp, history, vending).forEach { it.refreshIfUsed() }
        students.values.forEach { it.refreshIfUsed() }
        homework.values.forEach { it.refreshIfUsed() }
        // The key is bumped at the start of the refresh, before any reload completes.
        reloadKey += 1
    }

    fun uploadAvatar(file: PickedFile) {
        // Blocks overlapping uploads. The flag is reset after the result is handled, on success
        // and on failure alike.
        if (avatarUploading) return
        avatarUploading = true
        scope.launch {
            repository.uploadAvatar(file)
                .onSuccess { avatarUrl = it.avatarUrl; DzMessenger.show(L.photoSaved) }
                .onFailure { DzMessenger.error(it) }
            avatarUploading = false
        }
    }

    /** Saves a new attendance sheet of the class; a failure is thrown. */
    suspend fun saveAttendance(classId: Int, req: SaveAttendanceRequest): SaveAttendanceResponse =
        classes.createAttendance(classId, req).getOrThrow()

    /** Creates an exam of the class when [examId] is null, else saves that exam. */
    suspend fun saveExam(groupId: Int, examId: Int?, request: SaveExamRequest): Result<SaveExamResponse> =
        if (examId == null) classes.createExam(groupId, request) else classes.updateExam(examId, request)

    /** Gives the group a homework task with its files under the busy [key], then calls [after]. */
    fun sendHomework(
        group: TeacherGroupDto, key: String, kind: String, title: String, text: String, due: String,
        reward: Int, files: List<PickedFile>, after: () -> Unit,
    ) = run(key, {
        createHomeworkWithFiles(this, group, mutableStateOf(kind), mutableStateOf(title), mutableStateOf(text),
            mutableStateOf(due), mutableStateOf(reward.toString()), files)
    }, after)

    /**
     * Выполняет действие, если действие с тем же ключом ещё не идёт; показывает
     * непустое сообщение или ошибку, затем снимает занятость и вызывает after.
     */
    fun run(
        key: String,
        block: suspend () -> Result<String?>,
        after: () -> Unit = {},
    ) {
        // The busy map is used as a set. Calling run("x", ...) twice in quick succession launches
        // the block once, and the second call returns silently.
        if (key in busy) return
        busy[key] = Unit
        scope.launch {
            block()
                .onSuccess { msg -> msg?.takeIf { it.isNotBlank() }?.let { DzMessenger.show(it) } }
                .onFailure { DzMessenger.error(it) }
            // The key is freed before after() runs, so after can start the same action again.
            // after runs on both success and failure.
            busy.remove(key)
            after()
        }
    }
}
