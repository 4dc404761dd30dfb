/*
 * Checks the general, performance, catering and stages reports as admin through openReport.
 * Several tests first add attendance sheets or exams to the server's data so the report has
 * something to count. Writes such as cashback, Dcoin awards and SMS are confirmed by polling a
 * balance or the SMS queue for up to 15 seconds, then checking the remaining effects directly.
 * Balances are read before the action, so expected values stay relative to the seed.
 */
package com.velsara.app.feature.reports

import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import standin.AttendanceMark
import standin.AttendanceSheet
import standin.Exam
import standin.ExamGrade
import standin.seedDay
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** RP18–RP23, RP32–RP34: the general, performance, catering and stages reports. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class Reports2Test {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data

    /**
     * Logs in as admin, opens More and picks the report by title; each test then waits for the
     * report's own text.
     */
    private fun openReport(title: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(title)
    }

    @Test
    fun theGeneralReportCountsTheCurrentStagesStudentsByGenderAndShift() {
        openReport(L.generalReport)
        // Stage 1: six students in seven places (Aýna is in two classes), three boys and three girls.
        compose.waitForText("6 (7 ýazgy)")
        // Boys and girls shown as a pair, three each.
        compose.waitForText("3 / 3")
        compose.click("Smenalar")
        compose.waitForText("Ertir (08:30-12:00)")
    }

    @Test
    fun aFamilyCashbackGivesEveryChildTheAmount() {
        // Balances of students 1001 and 1003 before the cashback, in that order.
        val before = listOf(1001, 1003).map { store.dcoin.studentBalance(it) }
        openReport(L.generalReport)
        compose.click("Cashback")
        compose.click("Maşgalalar (1)")
        compose.click("Ähli çagalara Cashback ber")
        // The dialog's total is the amount times the children: 2 × 50 = 100 DC.
        compose.waitForText("Jemi geçiriljek Dcoin: 100 DC")
        compose.click("Cashback ber")
        // Waits on the second child's balance, then checks the first; both rise by 50.
        compose.waitUntil(15_000) { store.dcoin.studentBalance(1003) == before[1] + 50 }
        assertEquals(before[0] + 50, store.dcoin.studentBalance(1001), 0.001)
    }

    @Test
    fun cateringCountsTodaysPresentStudentsPerClass() {
        // Today's ISO date, so the report for today picks up the sheets below.
        val today = LocalDate.now().toString()
        // By the counts expected below, student 1001's default mark counts as present and student
        // 1002's one false lesson does not, giving class 1 one student.
        store.classes.attendances += AttendanceSheet(901, 1, today, "u-teacher", listOf(AttendanceMark(1001), AttendanceMark(1002, lessons = listOf(false))))
        // Class 2's sheet has two default marks, so two students are counted for it.
        store.classes.attendances += AttendanceSheet(902, 2, today, "u-teacher", listOf(AttendanceMark(1001), AttendanceMark(1003)))
        openReport(L.cateringReport)
        compose.waitForText("Mathematics 5")
        compose.waitForText("2 talyp")
        compose.waitForText("1 talyp")
    }

    @Test
    fun theStagesReportSplitsNewFromContinuingAndTracesWhereTheyCameFrom() {
        openReport(L.stagesReport)
        // Spring: Döwlet, Leýla and Serdar were all in the autumn's classes.
        compose.waitForText("Dowam edýänler: 3 (100%)")
        // The stage select's field comes first among nodes with that text; picking another stage
        // switches the report.
        compose.onAllNodes(hasText("2025-2026 Güýz (Häzirki)")).onFirst().performClick()
        compose.click("2026 Ýaz")
        compose.click("Gelip çykyşy")
        compose.waitForText("3 okuwçy")
        compose.waitForText("Öňki tapgyr")
    }

    @Test
    fun aRosterStudentsContactIsEditedFromTheReport() {
        openReport(L.stagesReport)
        compose.click("Sanaw (6)")
        compose.click("Aýna Ataýewa")
        // Clears the Raýon field before typing, so the new region replaces the old one.
        compose.onNode(hasSetTextAction() and hasText("Raýon")).apply { performTextClearance(); performTextInput("Büzmeýin") }
        compose.click("Ýatda sakla")
        compose.waitForText("Raýon: Büzmeýin")
        // The saved region reaches student 1001 on the server.
        assertEquals("Büzmeýin", store.students.student(1001)!!.addressRegion)
    }

    /** English A1's third exam: Aýna and Leýla pass (Aýna takes no spring class), Döwlet (one exam missed) fails and goes on to English A2. */
    private fun finishEnglishA1() {
        // Exam 304 in class 1 grades students 1001, 1002 and 1004 with 90, 40 and 70.
        store.classes.exams += Exam(304, 1, "Final", "${seedDay(LocalDate.of(2025, 12, 20))}", "u-teacher", "${seedDay(LocalDate.of(2025, 12, 20))}T10:00:00Z",
            listOf(ExamGrade(1001, grade = 90), ExamGrade(1002, grade = 40), ExamGrade(1004, grade = 70)))
    }

    @Test
    fun performanceSplitsACompletedClassIntoPassedAndFailed() {
        finishEnglishA1()
        openReport(L.performanceReport)
        compose.waitForText("Gülnara Annaýewa")
        // The passed tab counts two of the three graded students; the failed tab below counts the
        // one left.
        compose.click("Geçenler (2)")
        compose.waitForText("Taşlady")
        compose.click("Geçmedikler (1)")
        compose.waitForText("Döwlet Hojaýew")
        // A failed student's row names the class he moves on to.
        compose.waitForText("→ English A2")
    }

    @Test
    fun aGradeListOpensAStudent() {
        openReport(L.performanceReport)
        compose.click("85-100")
        // The 85-100 band of the first exam holds two students.
        compose.waitForText("1-nji synag: 85-100 (2 okuwçy)")
        compose.click("Myrat Gurbanow")
        compose.waitForText("Mekdep")
    }

    @Test
    fun tryHarderParentsGetTheTemplateSms() {
        // Exam 305 in class 2 gives student 1003 a 40, which puts him in the try-harder group.
        store.classes.exams += Exam(305, 2, "Midterm 2", "${seedDay(LocalDate.of(2025, 12, 4))}", "u-teacher", "${seedDay(LocalDate.of(2025, 12, 4))}T10:00:00Z", listOf(ExamGrade(1003, grade = 40)))
        // Queue size before sending, so only the messages this test causes are counted.
        val seen = store.sms.messages.size
        openReport(L.performanceReport)
        compose.click("Tijenmeliler (1)")
        compose.click("SMS ugrat")
        // One student in the group, two messages promised; the wait expects exactly two new ones.
        compose.click("Ugrat (2 SMS)")
        compose.waitUntil(15_000) { store.sms.messages.size == seen + 2 }
        assertEquals(true, store.sms.messages.drop(seen).all { "74" in it.message })
    }

    @Test
    fun topGradesAreAwardedDcoin() {
        val before = listOf(1001, 1005).map { store.dcoin.studentBalance(it) }
        openReport(L.performanceReport)
        compose.click("85-100")
        // Selects every student in the 85-100 band, which the button then counts as 2.
        compose.click("Hemmesini saýla")
        compose.click("Dcoin ber (2)")
        compose.click("Ber")
        // Each selected student gains 20; the wait covers student 1005 and the assert covers
        // student 1001.
        compose.waitUntil(15_000) { store.dcoin.studentBalance(1005) == before[1] + 20 }
        assertEquals(before[0] + 20, store.dcoin.studentBalance(1001), 0.001)
    }
}
