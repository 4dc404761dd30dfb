// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the student portal's own data (stubs/server/student.json): homework with its files and hand-ins,
// certificates, events and the summer camp with their registrations, and students' photo requests.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Path
import java.time.Instant

/** A file a teacher attached to a homework task; [text] is its content. */
@Serializable
data class HomeworkFile(val id: Int, val name: String, val contentType: String = "text/plain", val text: String)

/** A homework task given to a class; [kind] is "home" or "extra". */
@Serializable
data class HomeworkTask(
    val id: Int,
    val classId: Int,
    val kind: String = "home",
    val title: String,
    val text: String? = null,
    val givenAt: String,
    val dueDate: String,
    val rewardDc: Int = 0,
    var files: List<HomeworkFile> = emptyList(),
)

/** A student's hand-in; [status] "submitted", "accepted" or "returned". */
@Serializable
data class HomeworkHandIn(val taskId: Int, val studentId: Int, var status: String, var at: String, var rewardedDc: Int = 0)

@Serializable
data class Certificate(val id: Int, val studentId: Int, val title: String, val fileName: String, val createdAt: String)

@Serializable
data class PortalEvent(
    val id: Int,
    val titleTk: String,
    val titleRu: String? = null,
    val descriptionTk: String? = null,
    val descriptionRu: String? = null,
    val locationTk: String? = null,
    val locationRu: String? = null,
    val date: String,
    val imageUrl: String? = null,
)

@Serializable
data class SummerCamp(
    val year: Int,
    val badgeTk: String? = null, val badgeRu: String? = null,
    val titleTk: String? = null, val titleRu: String? = null,
    val textTk: String? = null, val textRu: String? = null,
    val btnTk: String? = null, val btnRu: String? = null,
)

/** A student's registration for an event ([eventId]) or for the camp ([eventId] null). */
@Serializable
data class PortalRegistration(val id: Int, val studentId: Int, val eventId: Int? = null, var status: String, val createdAt: String)

/** A photo a student sent for approval; [status] "Pending", "Approved", "Rejected" or "Cancelled". */
@Serializable
data class PhotoRequest(val id: Int, val studentId: Int, var status: String, val createdAt: String, val rejectionReason: String? = null, val fileName: String? = null)

@Serializable
data class StudentPortalSeed(
    val homework: List<HomeworkTask> = emptyList(),
    val handIns: List<HomeworkHandIn> = emptyList(),
    val certificates: List<Certificate> = emptyList(),
    val events: List<PortalEvent> = emptyList(),
    val camp: SummerCamp,
    val registrations: List<PortalRegistration> = emptyList(),
    val photoRequests: List<PhotoRequest> = emptyList(),
)

class StudentPortalData(seed: StudentPortalSeed) {
    val homework: MutableList<HomeworkTask> = seed.homework.toMutableList()
    val handIns: MutableList<HomeworkHandIn> = seed.handIns.toMutableList()
    val certificates: List<Certificate> = seed.certificates
    val events: List<PortalEvent> = seed.events
    val camp: SummerCamp = seed.camp
    val registrations: MutableList<PortalRegistration> = seed.registrations.toMutableList()
    val photoRequests: MutableList<PhotoRequest> = seed.photoRequests.toMutableList()

    fun nextRegistrationId(): Int = (registrations.maxOfOrNull { it.id } ?: 0) + 1
    fun nextPhotoId(): Int = (photoRequests.maxOfOrNull { it.id } ?: 0) + 1

    companion object {
        fun load(path: Path): StudentPortalData =
            StudentPortalData(Json { ignoreUnknownKeys = true }.decodeFromString(StudentPortalSeed.serializer(), readSeed(path)))

        fun now(): String = Instant.now().toString()
    }
}
