// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: classes, enrolments (class-students), class teachers, attendance sheets and exams, loaded from
// stubs/server/classes.json. Students are linked by their student id (st_1001 → 1001), teachers by their
// staff account id (u-teacher), references (stages, shifts, branches, rooms, categories, subjects) by id.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path

/** A class (group). Teacher fields hold staff account ids; dates are ISO. */
@Serializable
data class SchoolClass(
    val id: Int,
    var name: String,
    var displayOrder: Int = 0,
    var stageId: Int? = null,
    var shiftId: Int? = null,
    var branchId: Int = 1,
    var roomId: Int? = null,
    var categoryId: Int? = null,
    var subCategoryId: Int? = null,
    var subjectId: Int? = null,
    var precedingClassIds: List<Int> = emptyList(),
    var ageGroup: String = "",
    var weeks: Int = 12,
    /** "odd" (Mon/Wed/Fri), "even" (Tue/Thu/Sat) or "everyday". */
    var classDays: String = "odd",
    var time: String? = null,
    var hours: Int = 0,
    var startDate: String,
    var endDate: String,
    var maxStudents: Int = 15,
    var tracksBooks: Boolean = true,
    var mainTeacher: String? = null,
    var secondMainTeacher: String? = null,
    var supportingTeacher: String? = null,
    var substituteTeacher: String? = null,
    var substituteStartDate: String? = null,
    var substituteEndDate: String? = null,
)

/** A student's place in a class (the app's classStudentsId is [id]). */
@Serializable
data class Enrolment(
    val id: Int,
    var classId: Int,
    val studentId: Int,
    var startDate: String? = null,
    var endDate: String? = null,
    var quit: Boolean = false,
    var hasBook: Boolean = false,
    var bookGivenDate: String? = null,
    val agreementNo: String? = null,
)

/** One student's row on an attendance sheet: [lessons] holds present/absent per lesson, in order. */
@Serializable
data class AttendanceMark(
    val studentId: Int,
    val notes: String = "",
    val isExcused: Boolean = false,
    val lessons: List<Boolean> = listOf(true),
)

/** An attendance sheet of a class for one date, taken by the staff account [recorder]. */
@Serializable
data class AttendanceSheet(
    val id: Int,
    val classId: Int,
    var date: String,
    val recorder: String,
    var marks: List<AttendanceMark> = emptyList(),
)

@Serializable
data class ExamGrade(
    val studentId: Int,
    val attended: Boolean = true,
    val grade: Int? = null,
    val note: String = "",
    val isRetake: Boolean = false,
    val originalGrade: Int? = null,
)

/** An exam of a class; [createdAt] is an ISO instant (an exam locks 24 h after it). */
@Serializable
data class Exam(
    val id: Int,
    val classId: Int,
    var title: String,
    var date: String,
    val teacher: String? = null,
    val createdAt: String,
    var grades: List<ExamGrade> = emptyList(),
)

@Serializable
data class ClassesSeed(
    val classes: List<SchoolClass> = emptyList(),
    val enrolments: List<Enrolment> = emptyList(),
    val attendances: List<AttendanceSheet> = emptyList(),
    val exams: List<Exam> = emptyList(),
)

/** The live lists; writers lock on this object. */
class ClassesData(seed: ClassesSeed) {
    val classes: MutableList<SchoolClass> = seed.classes.toMutableList()
    val enrolments: MutableList<Enrolment> = seed.enrolments.toMutableList()
    val attendances: MutableList<AttendanceSheet> = seed.attendances.toMutableList()
    val exams: MutableList<Exam> = seed.exams.toMutableList()

    private var lastId = (classes.map { it.id } + enrolments.map { it.id } + attendances.map { it.id } + exams.map { it.id })
        .maxOrNull() ?: 0

    @Synchronized
    fun nextId(): Int = ++lastId

    fun klass(id: Int): SchoolClass =
        classes.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Class $id not found")

    fun enrolment(id: Int): Enrolment =
        enrolments.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Class student $id not found")

    /** Current (not quit) enrolments of a class. */
    fun activeIn(classId: Int): List<Enrolment> = enrolments.filter { it.classId == classId && !it.quit }

    /** The classes [studentId] is enrolled in now. */
    fun classesOf(studentId: Int): List<SchoolClass> =
        enrolments.filter { it.studentId == studentId && !it.quit }.mapNotNull { e -> classes.firstOrNull { it.id == e.classId } }

    /** The classes where staff account [accountId] is a main, second main, supporting or substitute teacher. */
    fun classesTaughtBy(accountId: String): List<SchoolClass> =
        classes.filter { accountId in listOf(it.mainTeacher, it.secondMainTeacher, it.supportingTeacher, it.substituteTeacher) }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun load(path: Path): ClassesData =
            ClassesData(if (Files.exists(path)) json.decodeFromString(ClassesSeed.serializer(), readSeed(path)) else ClassesSeed())
    }
}
