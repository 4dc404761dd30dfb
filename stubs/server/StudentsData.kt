// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the students area's data (students with their family, stop list, waiting list, vending cards,
// address references), loaded from stubs/server/students.json. Student and parent logins stay in
// Store.accounts, linked by Account.studentId / Account.childStudentIds.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant

/** A student with the family's contact fields (the staff side's student record). */
@Serializable
data class Student(
    val id: Int,
    var firstName: String,
    var lastName: String,
    var fathersName: String = "",
    var birthDate: String? = null,
    /** "M" or "F"; the general report counts them. */
    var gender: String? = null,
    var documentSeriesId: Int? = null,
    var documentNumber: String = "",
    var parentSurname: String = "",
    var parentName: String = "",
    var relativeness: String = "",
    var mobilePhone: String = "",
    var phone2: String = "",
    var homePhone: String = "",
    var welayatId: Int? = null,
    var etrapId: Int? = null,
    var addressLine1: String = "",
    var addressRegion: String = "",
    var school: String = "",
    var avatarUrl: String? = null,
    var isDcoinEnabled: Boolean = true,
    val createdAt: String = "2025-01-01T00:00:00Z",
) {
    val fullName: String get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
}

/** A student the school will not take again while [isActive]. */
@Serializable
data class StopEntry(
    val id: Int,
    val studentId: Int,
    var reason: String? = null,
    var isActive: Boolean = true,
    val createdAt: String,
    val createdBy: String? = null,
)

/** Someone waiting for a place: an existing student ([studentId]) or a new person ([fullName], [phone]). */
@Serializable
data class WaitingEntry(
    val id: Int,
    var studentId: Int? = null,
    var fullName: String? = null,
    var phone: String? = null,
    var age: Int? = null,
    var subjectId: Int? = null,
    var shiftId: Int? = null,
    var branchId: Int? = null,
    var weekDays: String? = null,
    var note: String? = null,
    val createdAt: String,
)

/** A student's vending card; [pin] is kept to check, [lockedUntil] set after too many wrong PINs. */
@Serializable
data class VendingCard(
    val studentId: Int,
    var cardToken: String,
    var pin: String,
    var failedPinAttempts: Int = 0,
    var lockedUntil: String? = null,
    var issuedAt: String,
)

@Serializable
data class NamedRef(val id: Int, val name: String, val code: String? = null)

/** An etrap (district) of a welayat. */
@Serializable
data class District(val id: Int, val welayatId: Int, val name: String)

@Serializable
data class StudentsSeed(
    val students: List<Student> = emptyList(),
    val stopList: List<StopEntry> = emptyList(),
    val waitingList: List<WaitingEntry> = emptyList(),
    val vendingCards: List<VendingCard> = emptyList(),
    val documentSeries: List<NamedRef> = emptyList(),
    val welayats: List<NamedRef> = emptyList(),
    val districts: List<District> = emptyList(),
)

/** Live students-area data; every list is guarded by this object's lock. */
class StudentsData(seed: StudentsSeed) {
    val students: MutableList<Student> = seed.students.toMutableList()
    val stopList: MutableList<StopEntry> = seed.stopList.toMutableList()
    val waitingList: MutableList<WaitingEntry> = seed.waitingList.toMutableList()
    val vendingCards: MutableList<VendingCard> = seed.vendingCards.toMutableList()
    val documentSeries: List<NamedRef> = seed.documentSeries
    val welayats: List<NamedRef> = seed.welayats
    val districts: List<District> = seed.districts

    fun student(id: Int): Student? = synchronized(this) { students.firstOrNull { it.id == id } }

    fun requireStudent(id: Int): Student =
        student(id) ?: throw ApiException(404, "NOT_FOUND", "Student $id not found")

    /** Next id of a list: one more than the largest. */
    fun <T> nextId(list: List<T>, id: (T) -> Int): Int = (list.maxOfOrNull(id) ?: 0) + 1

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun load(path: Path): StudentsData =
            StudentsData(if (Files.exists(path)) json.decodeFromString(StudentsSeed.serializer(), readSeed(path)) else StudentsSeed())

        fun now(): String = Instant.now().toString()
    }
}
