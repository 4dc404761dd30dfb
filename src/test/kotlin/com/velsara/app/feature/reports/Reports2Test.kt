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
        compose.waitForText("3 / 3")
        compose.click("Smenalar")
        compose.waitForText("Ertir (08:30-12:00)")
    }

    @Test
    fun aFamilyCashbackGivesEveryChildTheAmount() {
        val before = listOf(1001, 1003).map { store.dcoin.studentBalance(it) }
        openReport(L.generalReport)
        compose.click("Cashback")
        compose.click("Maşgalalar (1)")
        compose.click("Ähli çagalara Cashback ber")
        compose.waitForText("Jemi geçiriljek Dcoin: 100 DC")
        compose.click("Cashback ber")
        compose.waitUntil(15_000) { store.dcoin.studentBalance(1003) == before[1] + 50 }
        assertEquals(before[0] + 50, store.dcoin.studentBalance(1001), 0.001)
    }

    @Test
    fun cateringCountsTodaysPresentStudentsPerClass() {
        val today = LocalDate.now().toString()
        store.classes.attendances += AttendanceSheet(901, 1, today, "u-teacher", listOf(AttendanceMark(1001), AttendanceMark(1002, lessons = listOf(false))))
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
        compose.onNode(hasSetTextAction() and hasText("Raýon")).apply { performTextClearance(); performTextInput("Büzmeýin") }
        compose.click("Ýatda sakla")
        compose.waitForText("Raýon: Büzmeýin")
        assertEquals("Büzmeýin", store.students.student(1001)!!.addressRegion)
    }
}
