/*
 * Checks the dashboard's counts and birthday card, its quick actions, and the birthdays screen
 * with its search, calls, navigation and Excel export. logInOnThisCalendar must run first in each
 * test: it rewrites the seeded class dates and birth dates relative to today and only then logs
 * in, so the results do not depend on the day the tests run. kpi waits for a number shown next to
 * its label. openBirthdays builds on logInOnThisCalendar to reach the birthdays screen used by the
 * last two tests.
 */
package com.velsara.app.feature.dashboard

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.files.sheetRows
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.util.zip.ZipInputStream

/**
 * D1–D4 from MainActivity against the stand-in, signed in as the seed's admin. Each test first lays
 * the classes and birthdays around today: classes 1 and 3 run, the others have ended; Leýla (classes
 * 1 and 3) turns 12 in 3 days, Döwlet (1 and 3) 14 in 20 days, Serdar (quit class 1, the rest
 * ended) 10 tomorrow, Aýna (1 and 2) in 40 days.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val data get() = standIn.server.data
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set once per test, so every date built from it agrees with the others.
     */
    private val today = LocalDate.now()

    private fun logInOnThisCalendar() {
        // Ends every class in the past, then reopens classes 1 and 3 around today, so exactly two
        // classes are active.
        data.classes.classes.forEach { it.startDate = "2020-01-06"; it.endDate = "2020-05-29" }
        for (id in listOf(1, 3)) data.classes.klass(id).apply { startDate = "${today.minusDays(30)}"; endDate = "${today.plusDays(60)}" }
        // Sets the birth date so the student turns turns years old inDays days from today, e.g.
        // (1004, 3, 12) means the date three days ahead, twelve years back.
        fun born(id: Int, inDays: Long, turns: Long) { data.students.student(id)!!.birthDate = "${today.plusDays(inDays).minusYears(turns)}" }
        born(1004, 3, 12)
        born(1002, 20, 14)
        born(1003, 1, 10)
        born(1001, 40, 11)
        // Logging in only after the data is changed means the first dashboard load already sees
        // these dates.
        compose.logIn("admin@school.test", "Admin123!")
    }

    /**
     * Waits up to 15 seconds for a node with the number whose sibling is label, so each number is
     * tied to its own tile.
     */
    private fun kpi(label: String, value: Int) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("$value") and hasAnySibling(hasText(label))).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theDashboardCountsAndShowsTheWeeksBirthdays() {
        logInOnThisCalendar()
        kpi("Işjeň synplar", 2)
        kpi("Jemi talyplar", data.students.students.size)
        kpi("Täze ýazgylar", data.cms.registrations.count { !it.isRead })
        kpi("Garaşylýan teswirler", data.cms.comments.count { !it.isApproved })
        compose.waitForText("Leýla Nurmyradowa")
        compose.waitForText("12 ýaş")
        // Student 1002's birthday is 20 days away, beyond the card's week. Student 1003's is
        // tomorrow, but his class enrolments are quit or ended, so both stay off the card.
        assertTrue(compose.onAllNodes(hasText("Döwlet Hojaýew")).fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodes(hasText("Serdar Ataýew")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun quickActionsOpenTheirScreens() {
        logInOnThisCalendar()
        compose.waitForText("Leýla Nurmyradowa")
        // Scrolls the list to the item keyed qa, where the quick actions are.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("qa")
        compose.waitForText("Mugallyma awans bermek")
        compose.click("Tölegleri barlamak")
        compose.waitForText("faktura")
    }

    private fun openBirthdays() {
        logInOnThisCalendar()
        compose.waitForText("Leýla Nurmyradowa")
        compose.onNodeWithContentDescription(L.birthdays).performClick()
        // A birthday 20 days away shows here, so this screen reaches further ahead than the
        // dashboard card.
        compose.waitForText("Döwlet Hojaýew")
    }

    @Test
    fun birthdaysOfThirtyDaysAreSearchedCalledAndOpened() {
        openBirthdays()
        compose.waitForText("Leýla Nurmyradowa")
        compose.onNode(hasSetTextAction()).performTextInput("Döwlet")
        // Typing filters the list, so a student whose name does not match disappears.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Leýla Nurmyradowa")).fetchSemanticsNodes().isEmpty() }
        compose.click("📞 +99365300008")
        val call = shadowOf(app).nextStartedActivity
        assertEquals("tel:+99365300008", call.dataString)
        compose.click("Döwlet Hojaýew")
        // The row opens the student's page, which shows st_1002.
        compose.waitForText("st_1002")
    }

    @Test
    fun birthdaysAreExportedToExcel() {
        openBirthdays()
        compose.onNodeWithContentDescription("Menýu").performClick()
        compose.click("Excel (.xlsx)")
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val xlsx = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("Doglan_gunler.xlsx", xlsx.lastPathSegment)
        // Collects every zip entry by name, since an .xlsx file is a zip archive.
        val parts = HashMap<String, ByteArray>()
        // Read whole and left open: closing a provider's stream needs java.io opened to Robolectric.
        ZipInputStream(app.contentResolver.openInputStream(xlsx)!!.readBytes().inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { parts[it.name] = zip.readBytes() }
        }
        // A header row, then the two students in birthday order, each with the age they turn.
        // Student 1001, 40 days away, is past the screen's range, and 1003 is left out.
        assertEquals(
            listOf(
                listOf("Doly ady", "Synp", "Doglan güni", "Ýaşy", "Telefon"),
                listOf("Leýla Nurmyradowa", "English A1, English A2", "${today.plusDays(3).minusYears(12)}", "12", "+99365300011"),
                listOf("Döwlet Hojaýew", "English A1, English A2", "${today.plusDays(20).minusYears(14)}", "14", "+99365300008"),
            ),
            sheetRows(parts.getValue("xl/worksheets/sheet1.xml")),
        )
    }
}
