/*
 * Checks three rules the invoice screens depend on, driving the UI from the admin login and then
 * reading the invoice data held by StandInRule's server. The paging test adds its invoices before
 * openInvoices, so the first page request already includes them. The other two check that a
 * refused or incomplete input leaves the data as it was.
 */
package com.velsara.app.feature.invoices

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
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
import standin.Invoice

/** The rules the invoice jobs rest on: paging past the first 50, a refused payment shown to the user, a day that must be chosen. */
@RunWith(RobolectricTestRunner::class)
class InvoiceRulesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val data get() = standIn.server.data.invoices

    private fun openInvoices() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.invoices)
    }

    @Test
    fun theListLoadsTheNextPageAtItsEnd() {
        (1..60).forEach { n ->
            data.invoices += Invoice(1000 + n, "F-P-$n", 101, "Sahypa $n", "English A1", 100.0, writer = "u-admin", createdAt = "2025-09-01T09:00:00Z")
        }
        openInvoices()
        // 5 seeded invoices plus 60 added give 65.
        compose.waitForText("Jemi: 65 faktura")
        val list = compose.onAllNodes(hasScrollAction()).onFirst()
        // Index 49 is the 50th row, the end of the first page.
        list.performScrollToIndex(49)
        // performScrollToNode throws while the row is absent, so runCatching turns each failure
        // into a retry until the next page brings F-2025-0011.
        compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("#F-2025-0011")) }.isSuccess }
    }

    @Test
    fun aPaymentOverWhatIsLeftIsRefusedWithTheServersMessage() {
        openInvoices()
        compose.click("Üýtgetmek")
        compose.waitForText("Faktura #F-2026-0015")
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Töleg goş"))
        // 900 − 500 leaves 400, so 401 is one over.
        compose.onNode(hasSetTextAction() and hasText("Töleg (TMT)")).performTextInput("401")
        compose.click("Töleg goş")
        compose.click("Ýatda sakla")
        compose.waitForText("Töleg galan mukdardan (400.0 TMT) köp")
        // The refused payment leaves paid at 500.
        assertEquals(500.0, data.paid(data.invoice(15)), 0.0)
    }

    @Test
    fun anExcludedDayNeedsADate() {
        openInvoices()
        compose.onAllNodesWithContentDescription("Menýu").onFirst().performClick()
        compose.click("Dynç günleri")
        compose.waitForText(DzDates.toDmy(data.excludedDays.first { it.id == 31 }.date))
        compose.click("Goş")
        // Pressing Goş with no date shows this prompt.
        compose.waitForText("Sene saýlaň")
        // Nothing was added, so the count stays at the seeded 4.
        assertEquals(4, data.excludedDays.size)
    }
}
