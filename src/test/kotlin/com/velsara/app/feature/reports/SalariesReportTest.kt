package com.velsara.app.feature.reports

import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AttendanceMark
import standin.AttendanceSheet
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

    private val store get() = standIn.server.data

    /** English A1 (1 h a lesson day, taught by Gülnara and Merdan) runs on; two of its sheets fall in this month. */
    private fun teachThisMonth() {
        val c = store.classes.klass(1)
        c.endDate = "2099-12-31"
        val first = LocalDate.now().withDayOfMonth(1)
        listOf(first, first.plusDays(1)).forEachIndexed { i, d ->
            store.classes.attendances += AttendanceSheet(900 + i, 1, d.toString(), "u-teacher", listOf(AttendanceMark(1001)))
        }
    }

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
        compose.click("Fiks aýlykly işgärler (2)")
        compose.waitForText("Maýsa Berdiýewa")
    }
}
