package com.velsara.app.feature.reports

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.velsara.app.core.i18n.L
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AttendanceMark
import standin.AttendanceSheet
import standin.SalaryExcludedDay
import java.time.LocalDate

/** RP24–RP31: the salaries report, its stage bonus and its payroll writes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class SalariesReportTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * Read through a getter on every use, so it always reaches the data the rule's server holds
     * while the test runs.
     */
    private val store get() = standIn.server.data

    /** The seed's sheets, substitutions, holidays and bank/advance/bonus entries, which move with the calendar into this month or the last, are cleared. */
    private fun emptyMonth() {
        store.classes.attendances.clear()
        store.salaries.substitutions.clear()
        store.salaries.excludedDays.clear()
        store.salaries.inputs.clear()
    }

    /** English A1 (1 h a lesson day, taught by Gülnara and Merdan) runs on; its only sheets in this month are two. */
    private fun teachThisMonth() {
        emptyMonth()
        // Class 1 of the seed. Moving its end date far ahead keeps it running on any day the test
        // happens to run.
        val c = store.classes.klass(1)
        c.endDate = "2099-12-31"
        val first = LocalDate.now().withDayOfMonth(1)
        // Sheets 900 and 901 fall on the 1st and 2nd of the current month, each with one mark for
        // 1001, so the report counts two lesson days.
        listOf(first, first.plusDays(1)).forEachIndexed { i, d ->
            store.classes.attendances += AttendanceSheet(900 + i, 1, d.toString(), "u-teacher", listOf(AttendanceMark(1001)))
        }
    }

    /**
     * Any seeding must be finished before this is called; the report reads the store when it
     * opens.
     */
    private fun openSalaries() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.salariesReport)
    }

    @Test
    fun salariesOfTheMonthArePaidByLessonsTaught() {
        teachThisMonth()
        openSalaries()
        // Two lesson days of one hour, shared by two teachers, at the status minimum of 40 TMT.
        compose.waitForText("Gülnara Annaýewa")
        compose.waitForText("1 topar · 1 sagat · Esasy hak: 40")
        // Merdan teaches nothing in the southern branch; Gülnara teaches Russian B1 there.
        compose.click("Şahamça")
        compose.click("Günorta şahamça")
        // Waits for the name to disappear rather than for text to appear, since choosing a branch
        // only removes rows.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Merdan Orazow")).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Gülnara Annaýewa")
        // The header counts two fixed-salary staff; tapping it opens that section.
        compose.click("Fiks aýlykly işgärler (2)")
        compose.waitForText("Maýsa Berdiýewa")
    }

    private val today: LocalDate = LocalDate.now()

    /**
     * True once any payment row for the person falls in today's year and month. Polled after both
     * marking and unmarking.
     */
    private fun paid(personId: Int) = store.salaries.payments.any { it.personId == personId && it.year == today.year && it.month == today.monthValue }

    /**
     * The person's first input row for this month, or null when none has been saved.
     */
    private fun input(personId: Int) = store.salaries.inputs.firstOrNull { it.personId == personId && it.year == today.year && it.month == today.monthValue }

    /**
     * Replaces the whole text of the editable node whose text matches [label], so whatever the
     * field held before is gone.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    @Test
    fun theStageBonusSetsTheClassesPaymentsAgainstTheirTeachersPay() {
        openSalaries()
        compose.click("Tapgyrlar boýunça bonus")
        compose.waitForText("Toplanan okuw tölegi (girdeji)")
        compose.waitForText("Maslahat bonus (5%)")
    }

    @Test
    fun aTeachersSalaryIsMarkedPaidAndUnpaid() {
        openSalaries()
        compose.click("Tölendi")
        // Marking writes a payment row for person 10 this month, and unmarking removes it, so one
        // helper checks both states.
        compose.waitUntil(15_000) { paid(10) }
        compose.click("Belligi aýyr")
        compose.waitUntil(15_000) { !paid(10) }
    }

    @Test
    fun bankAdvanceAndBonusAreEnteredForATeacher() {
        // Cleared before the screen opens, so no earlier bank, advance or bonus entry is added to
        // the totals checked below.
        emptyMonth()
        openSalaries()
        compose.click("Bank/Awans/Bonus")
        compose.waitForText("Bank karta")
        // Only bank and bonus are typed. The summary line therefore expects the advance to be 0.
        type("Bank karta", "300")
        type("Bonus", "50")
        compose.click("Sakla")
        // Polls until the save has reached person 10's input row.
        compose.waitUntil(15_000) { input(10)?.bankCardAmount == 300.0 }
        compose.waitForText("Bank: 300 · Awans: 0 · Bonus: 50")
    }

    @Test
    fun aTeachersStatusAndRatesAreChanged() {
        openSalaries()
        compose.click("Statusy üýtget")
        // Shows person 10's current status. rate(10) is read back from the store after saving.
        compose.waitForText("Merdan Orazow · Ussat")
        compose.click("Status")
        compose.click("Mugallym (40 - 60 TMT)")
        compose.click(L.save)
        compose.waitUntil(15_000) { store.salaries.rate(10).statusName == "Mugallym" }
        // The chosen status spans 40 - 60, so the stored maximum becomes 60.
        assertEquals(60.0, store.salaries.rate(10).maxHourlyRate, 0.0)
    }

    @Test
    fun aSubstitutionMovesLessonPayFromTheAbsentTeacher() {
        teachThisMonth()
        openSalaries()
        compose.click("Zamena")
        compose.click("Gatnaşmadyk mugallym *")
        compose.click("Gülnara Annaýewa")
        compose.click("Synp *")
        compose.click("English A1")
        compose.click("Zamena mugallym *")
        compose.click("Merdan Orazow")
        compose.click(L.save)
        // The substitution is stored against absent teacher 11 for today's date.
        compose.waitUntil(15_000) { store.salaries.substitutions.any { it.absentTeacherId == 11 && it.date == today.toString() } }
        // Two hours at 40 TMT leave Gülnara and go to Merdan.
        compose.waitForText("Zamena: +0 (0 sag) / -80 (2 sag)")
        compose.waitForText("Zamena: +80 (2 sag) / -0 (0 sag)")
    }

    @Test
    fun salaryExcludedDaysAreAddedAndDeleted() {
        // Seeded before opening so the list shows it. Id 50 is how the deletion is checked
        // afterwards.
        store.salaries.excludedDays += SalaryExcludedDay(50, today.withDayOfMonth(1).toString(), "Baýram")
        openSalaries()
        // Several nodes carry this description, and the last one is tapped.
        compose.onAllNodes(hasContentDescription("Menýu")).onLast().performClick()
        compose.click("Dynç günleri")
        compose.waitForText("Baýram")
        compose.click("Poz")
        compose.waitUntil(15_000) { store.salaries.excludedDays.none { it.id == 50 } }
        compose.click("Sene *")
        // Switches the date picker from its calendar to typed input.
        compose.onAllNodes(hasContentDescription("Switch to text input mode")).onLast().performClick()
        // Types the month, then day 02, then the year: in month 7 this is 07, 02 and the
        // four-digit year. The stored date is therefore the 2nd of this month, which is what the
        // check below expects.
        compose.onNode(hasSetTextAction() and hasText("Date", substring = true)).performTextInput("%02d02%d".format(today.monthValue, today.year))
        compose.click(L.ok)
        compose.click("Goş")
        compose.waitUntil(15_000) { store.salaries.excludedDays.any { it.date == today.withDayOfMonth(2).toString() } }
    }

    @Test
    fun anAdvanceIsAddedToAPersonsMonthFromTheDashboard() {
        compose.logIn("admin@school.test", "Admin123!")
        // The dashboard's scrollable list has to exist before it can be scrolled to the item keyed
        // qa.
        compose.waitUntil(15_000) { compose.onAllNodes(hasScrollToKeyAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("qa")
        compose.click("Mugallyma awans bermek")
        compose.waitForText("Awans bermek")
        compose.click("Mugallym / işgär *")
        compose.click("Maýsa Berdiýewa")
        type("Berilýän awans (TMT)", "150")
        // The new total shows before anything is sent. The store is checked only after Awans ber
        // is tapped.
        compose.waitForText("Täze jemi awans: 150 TMT")
        compose.click("Awans ber")
        // Person 4's input row for this month carries the advance.
        compose.waitUntil(15_000) { input(4)?.advanceAmount == 150.0 }
    }

    @Test
    fun fixedStaffArePaidByTheDaysWorkedLessHolidays() {
        emptyMonth()
        store.salaries.excludedDays += SalaryExcludedDay(50, today.withDayOfMonth(1).toString(), "Baýram")
        // The days worked are the month's days minus the one holiday. In a 30-day month that is
        // 29.
        val days = today.lengthOfMonth() - 1
        openSalaries()
        // 2376 and 2970 TMT a month are 80 and 100 TMT a day (a month counts 29.7 days).
        compose.waitForText("Işgärler aýlygy")
        // Both fixed staff together earn 80 + 100 = 180 TMT a day. In a 30-day month the total is
        // 180 × 29 = 5220 TMT.
        compose.waitForText("${180 * days} TMT")
        compose.click("Fiks aýlykly işgärler (2)")
        // The employee paid 80 TMT a day. In a 30-day month this gives 80 × 29 = 2320.
        compose.waitForText(" · $days gün · Hasaplanan: ${80 * days}")
    }

    @Test
    fun aRateRangeTheServerRefusesIsShownAndNothingChanges() {
        openSalaries()
        compose.click("Statusy üýtget")
        compose.waitForText("Merdan Orazow · Ussat")
        type("Min TMT/sag", "100")
        compose.click(L.save)
        // The server's refusal text is shown as the server sent it.
        compose.waitForText("Min rate is above max rate")
        // Person 10's minimum is still 40 in the store, so the refused save wrote nothing.
        assertEquals(40.0, store.salaries.rate(10).minHourlyRate, 0.0)
    }
}
