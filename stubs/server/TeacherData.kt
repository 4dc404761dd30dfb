// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the teacher portal's own data (stubs/server/teacher.json): the event award and fine, teachers' marks of
// their students at events (came or missed, coins applied), the event notices they sent, the teachers who joined the
// summer camp, the D-coin gifts already applied (by operation id) and the bytes of uploaded homework files.
// Homework, hand-ins, events and the camp themselves are the student portal's (StudentPortalData.kt).
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path

/** A teacher's mark of a registered student at an event; [dcoinDone] once the award or fine was applied. */
@Serializable
data class EventMark(val eventId: Int, val studentId: Int, var attended: Boolean?, var markedBy: String, var dcoinDone: Boolean = false, var dcoinAmount: Double? = null)

/** An event notice a teacher sent to the students of their classes. */
@Serializable
data class EventNotice(val eventId: Int, val teacher: String, val sentAt: String, val recipients: Int)

@Serializable
data class TeacherSeed(
    val eventAward: Double = 10.0,
    val eventFine: Double = 5.0,
    val eventMarks: List<EventMark> = emptyList(),
    val notices: List<EventNotice> = emptyList(),
    val campTeachers: List<String> = emptyList(),
)

/** The live lists; writers lock on this object. */
class TeacherData(seed: TeacherSeed) {
    val eventAward: Double = seed.eventAward
    val eventFine: Double = seed.eventFine
    val eventMarks: MutableList<EventMark> = seed.eventMarks.toMutableList()
    val notices: MutableList<EventNotice> = seed.notices.toMutableList()
    val campTeachers: MutableSet<String> = seed.campTeachers.toMutableSet()
    /** Answers of applied D-coin gifts by their operation id: a repeated id gets the same answer, applied once. */
    val gifts: MutableMap<String, Any> = mutableMapOf()
    /** Uploaded homework files by file id (their [HomeworkFile.text] holds the same bytes as text). */
    val uploads: MutableMap<Int, ByteArray> = mutableMapOf()

    companion object {
        fun load(path: Path): TeacherData =
            TeacherData(if (Files.exists(path)) Json { ignoreUnknownKeys = true }.decodeFromString(TeacherSeed.serializer(), readSeed(path)) else TeacherSeed())
    }
}
