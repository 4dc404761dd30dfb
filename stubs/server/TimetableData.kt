// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the timetable, read from an aSc Timetables XML export (stubs/server/timetable.xml at start,
// and each file imported through POST /api/admin/timetable/import-asc), laid out on the current week.
package standin

import kotlinx.serialization.Serializable
import org.w3c.dom.Element
import java.nio.file.Files
import java.nio.file.Path
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import javax.xml.parsers.DocumentBuilderFactory

@Serializable
data class TimetableClassRow(val id: Int, val name: String)

/** One lesson on one day; [start] and [end] are local ISO date-times. */
@Serializable
data class TimetableEventRow(val id: Int, val title: String, val room: String?, val start: String, val end: String, val classIds: List<Int>)

class TimetableData(xml: ByteArray) {
    var classes: List<TimetableClassRow> = emptyList()
        private set
    var events: List<TimetableEventRow> = emptyList()
        private set

    init { import(xml) }

    /**
     * Replaces the timetable with the one in [xml]: each card (a lesson at a period on the days of
     * its day mask, "10000" = Monday) becomes an event of this week. Throws a 400 for a file that
     * is not an aSc export.
     */
    @Synchronized
    fun import(xml: ByteArray) {
        val root = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.inputStream()).documentElement
        } catch (e: Exception) {
            throw ApiException(400, "INVALID_XML", "XML faýl okalmady")
        }
        if (root.tagName != "timetable") throw ApiException(400, "NOT_ASC", "Bu faýl AscTimetable eksporty däl")
        fun Element.all(tag: String) = getElementsByTagName(tag).let { n -> (0 until n.length).map { n.item(it) as Element } }
        fun names(tag: String) = root.all(tag).associate { it.getAttribute("id") to it.getAttribute("name") }
        val subjects = names("subject")
        val rooms = names("classroom")
        val ascClasses = root.all("class")
        val classIds = ascClasses.mapIndexed { i, c -> c.getAttribute("id") to i + 1 }.toMap()
        val periods = root.all("period").associate {
            it.getAttribute("period") to (LocalTime.parse(it.getAttribute("starttime").padStart(5, '0')) to
                LocalTime.parse(it.getAttribute("endtime").padStart(5, '0')))
        }
        val lessons = root.all("lesson").associateBy { it.getAttribute("id") }
        val monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val at = DateTimeFormatter.ISO_LOCAL_DATE_TIME
        val made = mutableListOf<TimetableEventRow>()
        for (card in root.all("card")) {
            val lesson = lessons[card.getAttribute("lessonid")] ?: continue
            val (from, to) = periods[card.getAttribute("period")] ?: continue
            val roomIds = card.getAttribute("classroomids").ifBlank { lesson.getAttribute("classroomids") }
            val room = roomIds.split(',').mapNotNull { rooms[it.trim()] }.joinToString(", ").ifBlank { null }
            val ids = lesson.getAttribute("classids").split(',').mapNotNull { classIds[it.trim()] }
            card.getAttribute("days").forEachIndexed { day, bit ->
                if (bit != '1') return@forEachIndexed
                val date = monday.plusDays(day.toLong())
                made += TimetableEventRow(
                    made.size + 1, subjects[lesson.getAttribute("subjectid")] ?: "—", room,
                    date.atTime(from).format(at), date.atTime(to).format(at), ids,
                )
            }
        }
        classes = ascClasses.map { TimetableClassRow(classIds.getValue(it.getAttribute("id")), it.getAttribute("name")) }
        events = made.sortedBy { it.start }
    }

    companion object {
        fun load(path: Path): TimetableData = TimetableData(Files.readAllBytes(path))
    }
}
