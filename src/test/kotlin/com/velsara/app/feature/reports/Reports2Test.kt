package com.velsara.app.feature.reports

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
}
