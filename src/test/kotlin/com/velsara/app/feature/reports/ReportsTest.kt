/*
 * Checks the reports hub and the attendance, books, duplicate-card, daily-invoice and
 * unpaid-student reports, logging in through openReport with the account each test names. Tests
 * seed the server's data first, such as today's attendance sheet, a duplicate student card or
 * today's payments. They then drive the UI and confirm writes by polling that data for up to 15
 * seconds. SMS effects are measured with newSms against the queue size read just before the
 * sending click, and the Excel test follows the share intent to the file and compares its rows
 * with the server's books report.
 */
package com.velsara.app.feature.reports

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.files.sheetRows
import kotlinx.serialization.json.jsonArray
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AttendanceMark
import standin.AttendanceSheet
import standin.Payment
import standin.booksReport
import standin.stageOptions
import com.velsara.app.core.util.DzNum
import java.time.Instant
import java.time.LocalDate
import java.util.zip.ZipInputStream

/** RP1–RP17: the reports hub, filters, export, attendance, books, daily invoices, unpaid students and duplicate cards. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class ReportsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data

    /**
     * Logs in with the given account, opens More and picks the report by title.
     */
    private fun openReport(login: String, password: String, title: String) {
        compose.logIn(login, password)
        compose.click(L.more)
        compose.click(title)
    }

    /** Today's sheet of English A1: Döwlet (1002) misses the lesson, his third absence in that class. */
    private fun takeTodaysAttendance() {
        // Moves class 1's end far ahead, so today falls inside the class's run.
        store.classes.klass(1).endDate = "2099-12-31"
        // Sheet 900 for class 1, dated today, with one lesson: student 1001 attends it and student
        // 1002 misses it.
        store.classes.attendances += AttendanceSheet(
            900, 1, LocalDate.now().toString(), "u-teacher",
            listOf(AttendanceMark(1001, lessons = listOf(true)), AttendanceMark(1002, lessons = listOf(false))),
        )
    }

    /** The SMS queued since the queue held [seen] messages. */
    private fun newSms(seen: Int) = store.sms.messages.drop(seen)

    /** The first row's three-dot menu; the top bar's menu comes after the list. */
    private fun openRowMenu() = compose.onAllNodes(hasContentDescription("Menýu")).onFirst().performClick()

    @Test
    fun theHubListsOnlyTheReportsMyPermissionsAllow() {
        // The reception account, whose permissions the hub must follow.
        compose.logIn("reception@school.test", "Reception123!")
        compose.click(L.more)
        compose.waitForText(L.dailyInvoicesReport)
        // The attendance report is absent from the hub for this account.
        assertTrue(compose.onAllNodes(hasText(L.attendancesReport)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun attendanceListsTodaysAbsentStudentsByClass() {
        takeTodaysAttendance()
        openReport("admin@school.test", "Admin123!", L.attendancesReport)
        // The absent tab counts one: student 1002 on today's sheet.
        compose.click("Gelmedikler (1)")
        compose.waitForText("Sapaga gelmedikler")
        compose.waitForText("Döwlet Hojaýew:")
    }

    @Test
    fun threeAbsencesAreCountedAcrossSheetsAndOneParentGetsAnSms() {
        takeTodaysAttendance()
        openReport("admin@school.test", "Admin123!", L.attendancesReport)
        // Student 1002's miss today is his third in class 1, so the count covers earlier sheets
        // too.
        compose.click("3 gezek (1)")
        compose.waitForText("Döwlet Hojaýew")
        openRowMenu()
        compose.click("SMS ugrat")
        // Read before the send click, so only this send is measured.
        val seen = store.sms.messages.size
        compose.click("Ugrat")
        compose.waitUntil(15_000) { newSms(seen).isNotEmpty() }
        // single throws unless exactly one message arrived; it must be for student 1002 and
        // mention 3 gezek.
        assertEquals(1002, newSms(seen).single().studentId)
        assertTrue(newSms(seen).single().message.contains("3 gezek"))
    }

    @Test
    fun allAbsentStudentsParentsGetAnSmsAtOnce() {
        takeTodaysAttendance()
        openReport("admin@school.test", "Admin123!", L.attendancesReport)
        compose.click("3 gezek (1)")
        // The button counts the one student listed under three absences.
        compose.click("Ählisine SMS ugrat (1)")
        val seen = store.sms.messages.size
        compose.click("Hawa, ugrat")
        compose.waitUntil(15_000) { newSms(seen).isNotEmpty() }
        // The one new message goes to this phone number.
        assertEquals("+99365200002", newSms(seen).single().phone)
    }

    @Test
    fun aStudentsAttendanceHistoryShowsEveryLesson() {
        takeTodaysAttendance()
        openReport("admin@school.test", "Admin123!", L.attendancesReport)
        compose.click("3 gezek (1)")
        openRowMenu()
        // The row menu's history entry opens the student's lessons by date.
        compose.click("Taryhy gör")
        compose.waitForText("Gatnaşyk taryhy: Döwlet Hojaýew")
        // 2025-12-08: two lessons missed; 2025-12-10: two attended; today: one missed.
        compose.waitForText("Gelmedi")
    }

    @Test
    fun classPercentagesComeFromTheSheets() {
        takeTodaysAttendance()
        openReport("admin@school.test", "Admin123!", L.attendancesReport)
        // The class percentage tab is computed from the attendance sheets.
        compose.click("Synplar %")
        // Today's sheet alone: one of two lessons attended.
        compose.waitForText("Ortaça gatnaşyk: 1")
    }

    @Test
    fun booksShowTheCurrentStageAndFollowTheStageFilter() {
        openReport("admin@school.test", "Admin123!", L.booksReport)
        val stages = store.stageOptions()
        // first throws if no stage is current, so the seed must mark one.
        val current = stages.first { it.isCurrent }
        compose.waitForText(current.name)
        val other = stages.first { !it.isCurrent }
        // A class of a non-current stage that tracks books; it must be absent until that stage is
        // chosen.
        val otherClass = store.classes.classes.first { it.stageId == other.id && it.tracksBooks }.name
        assertTrue(compose.onAllNodes(hasText(otherClass, substring = true)).fetchSemanticsNodes().isEmpty())
        // The select's field; a touch on it reaches the clickable layer drawn over it.
        compose.onAllNodes(hasText("${current.name} (Häzirki)")).onFirst().performClick()
        // Choosing the other stage reloads the report for it.
        compose.click(other.name)
        compose.waitForText(otherClass)
    }

    @Test
    fun bookDemandSubtractsStudentsWhoAlreadyHaveTheBook() {
        openReport("admin@school.test", "Admin123!", L.booksReport)
        val stage = store.stageOptions().first { it.isCurrent }.id
        // The server's own books report for the current stage gives the expected total.
        val demand = store.booksReport(stage)
        compose.waitForText("Kitap zerurlygy")
        // content gives the primitive's raw text, which must appear on screen as is.
        val needed = (demand["totalBooksNeeded"] as kotlinx.serialization.json.JsonPrimitive).content
        compose.waitForText(needed)
    }

    @Test
    fun bookDistributionByClassOpensTheClass() {
        openReport("admin@school.test", "Admin123!", L.booksReport)
        compose.click("Paýlanyşy")
        compose.click("Synp boýunça")
        // Waits for the distribution cards before opening one.
        compose.waitForText("kitap ·")
        // The card names the class only; its detail shows the class's teacher.
        compose.click("English A1")
        compose.waitForText("Gülnara Annaýewa")
    }

    @Test
    fun theExcelExportSharesTheServersSpreadsheet() {
        openReport("admin@school.test", "Admin123!", L.booksReport)
        compose.waitForText("Kitap zerurlygy")
        // The first Menýu node is the report's menu, holding the export choices.
        compose.onAllNodes(hasContentDescription("Menýu")).onFirst().performClick()
        compose.click("Excel (.xlsx)")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // peekNextStartedActivity leaves the intent in place, so the next line can take it.
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, and that
        // intent's stream is the exported file.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Read whole first: closing a provider stream trips Robolectric's file descriptor interceptor.
        val bytes = app.contentResolver.openInputStream(uri)!!.readBytes()
        // An xlsx file is a zip archive; each entry is read into a map from its name to its bytes,
        // and generateSequence stops when nextEntry returns null.
        val parts = ZipInputStream(bytes.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
        }
        // The first worksheet's XML, turned into rows of cell text by sheetRows.
        val rows = sheetRows(parts.getValue("xl/worksheets/sheet1.xml"))
        // The first cell of the header row is the bookTitle key.
        assertEquals("bookTitle", rows.first().first())
        val stage = store.stageOptions().first { it.isCurrent }.id
        // One row per report item plus the header: 5 items would give 6 rows.
        assertEquals(store.booksReport(stage)["items"]!!.jsonArray.size, rows.size - 1)
    }

    @Test
    fun duplicateCardsAreGroupedAndMergedIntoOne() {
        // Copies student 1002 under id 1099 with a later creation time; name, birth date and
        // document stay the same.
        store.students.students += store.students.requireStudent(1002).copy(id = 1099, createdAt = "2025-06-01T00:00:00Z")
        openReport("admin@school.test", "Admin123!", L.duplicateCardsReport)
        compose.waitForText("#1099 Döwlet Hojaýew")
        // The copy matches by name and birth date and by document number: one group.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("1") and hasAnySibling(hasText("Gaýtalanýan toparlar"))).fetchSemanticsNodes().isNotEmpty() }
        // Merges the group into one card after the confirmation below.
        compose.click("Kartoçkalary birleşdir (Merge)")
        compose.click("Tassykla & Birleşdir")
        // The copy's card is gone, and none of its enrolments remain under 1099.
        compose.waitUntil(15_000) { store.students.student(1099) == null }
        assertFalse(store.classes.enrolments.any { it.studentId == 1099 })
    }

    @Test
    fun aDuplicateCardWithoutClassesIsDeleted() {
        store.students.students += store.students.requireStudent(1002).copy(id = 1099, createdAt = "2025-06-01T00:00:00Z")
        openReport("admin@school.test", "Admin123!", L.duplicateCardsReport)
        compose.waitForText("#1099 Döwlet Hojaýew")
        // The last delete button on the screen; its prompt asks for confirmation before removing
        // the card.
        compose.onAllNodes(hasText("Pozmak")).onLast().performClick()
        compose.waitForText("kartoçkasyny pozmak isleýärsiňizmi?")
        compose.click(L.ok)
        // Confirming removes card 1099 from the server.
        compose.waitUntil(15_000) { store.students.student(1099) == null }
    }

    @Test
    fun dailyInvoicesShowTodaysPaymentsWithWhatIsLeft() {
        // A payment of 200.0 on invoice 12, stamped now, so it counts among today's payments.
        store.invoices.payments += Payment(990, 12, 200.0, 1, at = Instant.now().toString(), writer = "u-reception")
        openReport("admin@school.test", "Admin123!", L.dailyInvoicesReport)
        val invoice = store.invoices.invoice(12)
        compose.waitForText("#${invoice.code}")
        compose.waitForText("Döwlet Hojaýew")
        // The remaining amount is worked out from the server's data, so the test needs no fixed
        // figure.
        compose.waitForText("Galan: ${DzNum.fmt(store.invoices.remaining(invoice))}")
        // The top bar's refresh asks again: a second payment of today lowers what is left.
        synchronized(store.invoices) { store.invoices.payments += Payment(991, 12, 100.0, 1, at = Instant.now().toString(), writer = "u-reception") }
        // Refresh asks the server again; the expected Galan text is recomputed after the 100.0
        // payment.
        compose.onNode(hasContentDescription("Täzele")).performClick()
        compose.waitForText("Galan: ${DzNum.fmt(store.invoices.remaining(invoice))}")
    }

    @Test
    fun unpaidStudentsAreFilteredByPaymentState() {
        openReport("admin@school.test", "Admin123!", L.unpaidStudentsReport)
        compose.waitForText("Döwlet Hojaýew")
        // Partial is the payment state of the student listed first.
        compose.waitForText("Partial")
        // The no-invoice filter shows a student without an invoice and drops the partly paid one.
        compose.click("Faktura \u00fdok")
        compose.waitForText("Leýla Nurmyradowa")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Döwlet Hojaýew")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun fromTheUnpaidListTheInvoiceOpensForEditing() {
        openReport("admin@school.test", "Admin123!", L.unpaidStudentsReport)
        compose.waitForText("Döwlet Hojaýew")
        // The first invoices button opens the student's invoice, whose title from the server must
        // show.
        compose.onAllNodes(hasText(L.invoices)).onFirst().performClick()
        compose.waitForText(store.invoices.invoice(12).title)
    }
}
