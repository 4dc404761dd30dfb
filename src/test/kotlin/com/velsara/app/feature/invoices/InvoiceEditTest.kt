/*
 * Edits an invoice from the admin login and checks each change against the invoice data held by
 * StandInRule's server. Most tests enter through openNewest. scrollTo brings a control into the
 * form, pickDate drives the Material date picker through its text mode, and openRowMenu pairs a
 * class row with its menu icon by screen position. Added payments wait in the form until "Ýatda
 * sakla" sends them, while the other actions are sent after an OK. Each test therefore polls the
 * data with waitUntil before asserting.
 */
package com.velsara.app.feature.invoices

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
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
import standin.seedDay
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** I9–I13 from MainActivity against the stand-in, as the seed's admin: the invoice screen. */
@RunWith(RobolectricTestRunner::class)
class InvoiceEditTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val data get() = standIn.server.data.invoices

    /** Opens the newest invoice, F-2026-0015 (Serdar Ataýew, Russian B1: 900 TMT, 500 paid, 200 of it from his deposit). */
    private fun openNewest() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.invoices)
        // Waiting for the invoice number means the list has loaded before the edit button is
        // clicked. The header wait then confirms the form is open.
        compose.waitForText("F-2026-0015")
        compose.click("Üýtgetmek")
        compose.waitForText("Faktura #F-2026-0015")
    }

    private fun scrollTo(text: String) {
        // The first scrollable node is the form. performScrollToNode fails when no child matches,
        // so the text must exist somewhere in it.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
    }

    @Test
    fun i9_recordsAPaymentAndDeletesOne() {
        openNewest()
        compose.waitForText("Galan")
        scrollTo("Töleg goş")
        // 900 − 500 leaves 400 to pay, so 150 is accepted.
        compose.onNode(hasSetTextAction() and hasText("Töleg (TMT)")).performTextInput("150")
        compose.click("Töleg goş")
        compose.click("Ýatda sakla")
        // The queued 150 reaches the server only on save: 500 + 150 = 650.
        compose.waitUntil(15_000) { data.paid(data.invoice(15)) == 650.0 }
        // performScrollTo brings the button into view before it is clicked.
        compose.onAllNodesWithContentDescription("Tölegi pozmak").onFirst().performScrollTo().performClick()
        compose.click(L.ok)
        // Paid drops from 650 to 350, so the first delete button belongs to a 300 TMT payment.
        compose.waitUntil(15_000) { data.paid(data.invoice(15)) == 350.0 }
    }

    @Test
    fun i10_marksCompletedAndNotCompleted() {
        openNewest()
        // A payment queued before the marks stays queued through their reloads.
        scrollTo("Töleg goş")
        compose.onNode(hasSetTextAction() and hasText("Töleg (TMT)")).performTextInput("150")
        compose.click("Töleg goş")
        scrollTo("Tamamlandy diýip belle")
        compose.click("Tamamlandy diýip belle")
        compose.click(L.ok)
        compose.waitUntil(15_000) { data.invoice(15).completed }
        // The status reads Paid while paid is still 500 of 900, because the 150 is only queued;
        // the completed flag alone sets it.
        assertEquals("Paid", data.status(data.invoice(15)))
        compose.waitForText("Tamamlanmadyk diýip belle")
        scrollTo("Tamamlanmadyk diýip belle")
        compose.click("Tamamlanmadyk diýip belle")
        compose.click(L.ok)
        compose.waitUntil(15_000) { !data.invoice(15).completed }
        compose.waitForText("Tamamlandy diýip belle")
        // Through its click action: the marks' messages may lie over the button.
        compose.onNode(hasText("Ýatda sakla") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // Saving after both reloads sends the 150 queued at the start, giving 650.
        compose.waitUntil(15_000) { data.paid(data.invoice(15)) == 650.0 }
    }

    @Test
    fun i11_passesTheUnusedLessonsToTheDeposit() {
        openNewest()
        scrollTo("Depozite geçir")
        // The last three weeks of Russian B1's spring term, typed month-day-year.
        val typed = DateTimeFormatter.ofPattern("MMddyyyy")
        pickDate("Başlangyç", seedDay(LocalDate.of(2026, 5, 1)).format(typed))
        pickDate("Gutarýan", seedDay(LocalDate.of(2026, 5, 23)).format(typed))
        compose.click("Öňünden gör")
        // The preview counts working days before anything is written.
        compose.waitForText("iş güni")
        compose.click("Depozite geçir")
        compose.click(L.ok)
        compose.waitUntil(15_000) { data.deposits.any { it.invoiceId == 15 } }
        // single also checks that only one deposit was made for invoice 15.
        assertTrue(data.deposits.single { it.invoiceId == 15 }.depositAmount > 0)
    }

    @Test
    fun i12_cashesBackTheDeposit() {
        openNewest()
        scrollTo("Yzyna ber")
        compose.click("Yzyna ber (150 TMT)")
        compose.click(L.ok)
        // Cashing back marks deposit 41 disabled, and the deposit stays in the data.
        compose.waitUntil(15_000) { data.deposits.single { it.id == 41 }.disabled }
    }

    @Test
    fun i13_createsTheInvoiceOfAClassEnrolment() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.classes)
        compose.click("English A1")
        compose.waitForText("Gülnara Annaýewa")
        // The row must be composed before its name and icon have bounds to compare.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Leýla Nurmyradowa", substring = true))
        openRowMenu("Leýla Nurmyradowa")
        compose.click("Faktura döretmek")
        compose.waitForText("Täze faktura")
        // The new invoice's description is prefilled from the class.
        compose.waitForText("English A1 — okuw tölegi")
        compose.click("Faktura döret")
        // A new invoice tied to class student 108 shows that the enrolment's invoice was created.
        compose.waitUntil(15_000) { data.invoices.any { it.classStudentId == 108 } }
    }

    /** Types [mmddyyyy] into the date picker of the field [label], in its text input mode. */
    private fun pickDate(label: String, mmddyyyy: String) {
        compose.click(label)
        // The picker opens in calendar mode; switching modes brings up the typed field labelled
        // "Date".
        compose.onAllNodesWithContentDescription("Switch to text input mode").onFirst().performClick()
        compose.onNode(hasSetTextAction() and hasText("Date", substring = true)).performTextInput(mmddyyyy)
        // OK confirms the typed date and closes the picker.
        compose.click(L.ok)
    }

    /** Opens the actions menu of the class-student row showing [name]. */
    private fun openRowMenu(name: String) {
        // The row's name and its menu icon are separate nodes, so they are paired by height.
        val rows = compose.onAllNodesWithContentDescription("Menýu")
        val names = compose.onAllNodes(hasText(name, substring = true)).fetchSemanticsNodes()
        val y = names.first().boundsInRoot.center.y
        // An icon matches when the name's centre lies between the icon's top and 80 px below its
        // bottom. For example, a centre at y = 500 and an icon spanning 430–470 give 430 ≤ 500 ≤
        // 550, which is a match. The first matching icon wins.
        val index = rows.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top <= y && y <= it.boundsInRoot.bottom + 80 }
        // When no icon matches, the first one is used.
        rows[if (index >= 0) index else 0].performClick()
    }
}
