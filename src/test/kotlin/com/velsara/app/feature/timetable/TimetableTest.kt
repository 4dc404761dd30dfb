/*
 * Exercises the admin's timetable screens: browsing and narrowing the events, exporting them to an
 * xlsx file, and importing an XML timetable that either replaces the data or, if not recognised,
 * leaves it alone. open logs in as the admin and reaches an entry through L.more. Screen counts
 * such as "6 sapak" are checked against the server's timetable, whose events and classes the tests
 * read after each action.
 */
package com.velsara.app.feature.timetable

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.files.sheetRows
import com.velsara.app.core.i18n.L
import com.velsara.app.core.util.DzDates
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

/** T1–T3 from MainActivity against the stand-in's timetable (an aSc export), signed in as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
class TimetableTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val timetable get() = standIn.server.data.timetable

    private fun open(entry: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
    }

    @Test
    fun eventsAreBrowsedByClassAndSearched() {
        open(L.timetable)
        // Six events at the start; the failed import test relies on the same count staying at 6.
        compose.waitForText("6 sapak")
        compose.click("Synp")
        compose.click("Matematika 7")
        // Choosing the class narrows the list to its three events.
        compose.waitForText("3 sapak")
        compose.onNode(hasSetTextAction() and hasText("Ady ýa-da otag...")).performTextInput("204")
        // Searching "204" narrows the class's three events to two.
        compose.waitForText("2 sapak")
    }

    @Test
    fun eventsAreExportedToExcel() {
        open(L.timetable)
        compose.waitForText("6 sapak")
        compose.onNodeWithContentDescription("Menýu").performClick()
        compose.click("Excel (.xlsx)")
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        // The app starts a chooser whose EXTRA_INTENT carries the real send intent; the xlsx URI
        // sits in that inner intent's EXTRA_STREAM.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val xlsx = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("Sapak_tertibi.xlsx", xlsx.lastPathSegment)
        val parts = HashMap<String, ByteArray>()
        // Read whole and left open: closing a provider's stream needs java.io opened to Robolectric.
        ZipInputStream(app.contentResolver.openInputStream(xlsx)!!.readBytes().inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { parts[it.name] = zip.readBytes() }
        }
        // The xlsx is a zip; sheet1.xml is read into rows by sheetRows, and getValue fails at once
        // if that entry is absent.
        val rows = sheetRows(parts.getValue("xl/worksheets/sheet1.xml"))
        val first = timetable.events.first()
        assertEquals(listOf("Sapak / Çäre", "Otag", "Başlaýan wagty", "Gutarýan wagty"), rows[0])
        // Row 1 must hold the first event's title, room and start and end as formatted by
        // DzDates.toDmyTime.
        assertEquals(listOf(first.title, first.room, DzDates.toDmyTime(first.start), DzDates.toDmyTime(first.end)), rows[1])
        // Seven rows: one header plus the six events.
        assertEquals(7, rows.size)
    }

    /** Picks [xml] in the file picker the import sheet opened and imports it. */
    private fun importFile(xml: String) {
        compose.click("XML faýl saýla")
        // The picker intent is read straight after the tap with no wait, so the app must have
        // started it by the time click returns.
        val request = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        val file = File(app.cacheDir, "tertip.xml").apply { writeText(xml) }
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.filekit", file)
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // The URI returned holds the given XML, served through the content resolver as in a real
        // pick.
        shadowOf(compose.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        // The chosen file's name is tapped before the import button.
        compose.click("tertip.xml")
        compose.click("Ýükle we Import et")
    }

    @Test
    fun anAscExportReplacesTheTimetable() {
        open(L.ascImport)
        compose.waitForText("AscTimetable XML Import")
        importFile(
            """<timetable><periods><period period="1" starttime="8:00" endtime="8:45"/></periods>
              <subjects><subject id="a" name="Fizika"/></subjects><classes><class id="k" name="9B"/></classes>
              <classrooms><classroom id="r" name="Laboratoriýa"/></classrooms>
              <lessons><lesson id="l" classids="k" subjectid="a" classroomids="r"/></lessons>
              <cards><card lessonid="l" period="1" days="11000" classroomids="r"/></cards></timetable>""",
        )
        // The single card in this XML must show as "2 sapak" with the subject name Fizika.
        compose.waitForText("2 sapak")
        compose.waitForText("Fizika")
        // The import replaces the classes wholesale: only "9B" remains.
        assertEquals(listOf("9B"), timetable.classes.map { it.name })
    }

    @Test
    fun aFileThatIsNoAscExportChangesNothing() {
        open(L.ascImport)
        compose.waitForText("AscTimetable XML Import")
        importFile("<rss><channel/></rss>")
        // The import button still showing means the sheet stayed open after the refused file.
        compose.waitForText("Ýükle we Import et")
        assertEquals(6, timetable.events.size)
    }
}
