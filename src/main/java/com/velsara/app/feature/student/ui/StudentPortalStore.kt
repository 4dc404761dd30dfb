/*
 * Builds the student portal store once per repository, tied to a coroutine scope that lives as
 * long as the calling composition.
 *
 * Keeps the student portal's server data as Loadable values backed by the repository, plus Compose
 * state flags for actions still in progress. Each action checks its flag, sets it, launches on the
 * shared scope, reports the outcome through DzMessenger, then clears the flag, so repeated taps
 * are ignored. The vending section needs an id from the loaded profile.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.CertificateDto
import com.velsara.app.core.ui.portal.CertificatesResponseDto
import com.velsara.app.core.ui.portal.DcoinRankingDto
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import com.velsara.app.core.ui.portal.Loadable
import com.velsara.app.feature.student.data.StudentEventsResponseDto
import com.velsara.app.feature.student.data.StudentHomeworkResponseDto
import com.velsara.app.feature.student.data.StudentPortalRepository
import com.velsara.app.feature.student.data.StudentProfileDto
import com.velsara.app.feature.student.data.StudentSummerCampDto
import com.velsara.app.feature.student.data.StudentVendingSummaryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun rememberStudentPortalStore(repository: StudentPortalRepository): StudentPortalStore {
    val scope = rememberCoroutineScope()
    return remember(repository) { StudentPortalStore(repository, scope) }
}

/**
 * All student portal state, loading, and actions — owns the data repository.
 * Screens observe it and stay purely presentational:
 * they render [Loadable]/flags and call the functions below.
 */
class StudentPortalStore(
    val repository: StudentPortalRepository,
    private val scope: CoroutineScope,
) {
    // ---- Portal data ----
    val profile: Loadable<StudentProfileDto> = Loadable(scope) { repository.getProfile() }
    val homework: Loadable<StudentHomeworkResponseDto> = Loadable(scope) { repository.getHomework() }
    val ranking: Loadable<DcoinRankingDto> = Loadable(scope) { repository.getRanking() }
    val events: Loadable<StudentEventsResponseDto> = Loadable(scope) { repository.getEvents() }
    val camp: Loadable<StudentSummerCampDto> = Loadable(scope) { repository.getSummerCamp() }
    val certificates: Loadable<CertificatesResponseDto> = Loadable(scope) { repository.getCertificates() }
    /** Dependent on [profile]: `getVendingSummary(profile.value?.id)`. */
    val vending: Loadable<StudentVendingSummaryDto> = Loadable(scope) {
        // Without a loaded profile, the repository is not called. The loader fails with the
        // L.loading text and can be run again once the profile has an id.
        val id = profile.value?.id ?: return@Loadable Result.failure(IllegalStateException(L.loading))
        repository.getVendingSummary(id)
    }

    // ---- Transient action flags ----
    var refreshing by mutableStateOf(false); private set
    var avatarUploading by mutableStateOf(false); private set
    /** Task id currently being submitted, if any. */
    var submitting by mutableStateOf<Int?>(null); private set
    /**
     * These maps serve as sets of attachment or certificate ids being downloaded. Because they are
     * state maps, the UI can mark each item busy on its own.
     */
    val openingFiles = mutableStateMapOf<Int, Unit>()
    val openingCertificates = mutableStateMapOf<Int, Unit>()

    /** The signed-in student's id, derived from [profile]. */
    val studentId: Int? get() = profile.value?.id

    fun openHomeworkFile(file: HomeworkAttachmentDto) {
        // Only the same attachment is blocked. Different ids can download at the same time.
        if (file.id in openingFiles) return
        openingFiles[file.id] = Unit
        scope.launch {
            val result = repository.downloadHomeworkAttachment(file)
            result.onSuccess { DzFiles.open(it) }
                .onFailure { DzMessenger.error(it) }
            // The id is removed after success or failure, so a failed open can be tried again.
            openingFiles.remove(file.id)
        }
    }

    fun openCertificate(c: CertificateDto) {
        if (c.id in openingCertificates) return
        openingCertificates[c.id] = Unit
        scope.launch {
            val result = repository.downloadCertificate(c)
            result.onSuccess { DzFiles.open(it) }
                .onFailure { DzMessenger.error(it) }
            openingCertificates.remove(c.id)
        }
    }

    /** Reload the profile then any already-loaded dependents. */
    fun refreshAll() {
        if (refreshing) return
        refreshing = true
        // The flag clears in the profile reload's callback, so it covers only the profile, not the
        // dependent reloads started next.
        profile.reload { refreshing = false }
        listOf(homework, ranking, events, camp, vending, certificates).forEach { it.refreshIfUsed() }
    }

    fun uploadAvatar(file: PickedFile) {
        if (avatarUploading) return
        avatarUploading = true
        scope.launch {
            repository.uploadAvatar(file)
                .onSuccess { response ->
                    DzMessenger.show(response.message?.takeIf { it.isNotBlank() } ?: L.photoWaitsApproval)
                    // The profile is reloaded only on success, so it reflects the upload.
                    profile.reload()
                }
                .onFailure { DzMessenger.error(it) }
            // The flag is reset after success or failure alike.
            avatarUploading = false
        }
    }

    fun submitHomework(taskId: Int) {
        // This allows one submission at a time across all tasks, not one per task.
        if (submitting != null) return
        submitting = taskId
        scope.launch {
            repository.submitHomework(taskId)
                .onSuccess { DzMessenger.show(L.hwSubmittedMsg) }
                .onFailure { DzMessenger.error(it) }
            // The homework list reloads after success and failure. The task stays marked as
            // submitting until that reload completes.
            homework.reload { submitting = null }
        }
    }
}
