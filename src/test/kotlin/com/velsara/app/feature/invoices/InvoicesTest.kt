/*
 * Drives the invoices list, its excluded days and the price list from the admin login, comparing
 * each result with the data held by StandInRule's server. open goes through the More entry, menu
 * uses the first "Menýu" icon for the screen's menu, and read pulls a shared file back through the
 * content resolver. Sheets and pickers are often operated through semantics click actions instead
 * of touches. Exported and printed files are caught from Robolectric's queue of started
 * activities.
 */
package com.velsara.app.feature.invoices

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.clickQuietly
import com.velsara.app.core.i18n.L
import com.velsara.app.core.util.DzDates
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
import standin.seedDay
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.zip.ZipInputStream

/** I1–I8 from MainActivity against the stand-in, as the seed's admin: the invoices list, its excluded days and the prices. */
@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val data get() = standIn.server.data.invoices

    private fun open(entry: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
    }

    private fun menu(action: String) {
        compose.onAllNodesWithContentDescription("Menýu").onFirst().performClick()
        compose.click(action)
    }

    /**
     * The !! fails the test if the resolver returns no stream for the uri.
     */
    private fun read(uri: Uri) = app.contentResolver.openInputStream(uri)!!.readBytes()

    @Test
    fun i1_listsNewestFirstAndSearchesOnTheServer() {
        open(L.invoices)
        compose.waitForText("Jemi: 5 faktura")
        compose.waitForText("F-2026-0015")
        compose.onNode(hasSetTextAction()).performTextInput("0012")
        // Waiting until the newest invoice leaves the list shows that the filtered response has
        // replaced the full one.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("F-2026-0015", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Jemi: 1 faktura")
        compose.waitForText("400 / 💳 0")
    }

    @Test
    fun i2_printOpensTheInvoicePage() {
        open(L.invoices)
        compose.waitForText("F-2026-0015")
        // peekNextStartedActivity looks without removing, so the intent is still there for
        // nextStartedActivity below.
        compose.clickQuietly("🖨️ Çap et") { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        val html = read(view.data!!).decodeToString()
        // 900 total minus 500 paid gives the 400.0 left.
        assertTrue(html, html.contains("Faktura F-2026-0015") && html.contains("galan: 400.0 TMT"))
    }

    @Test
    fun i3_deleteRemovesTheInvoice() {
        open(L.invoices)
        compose.waitForText("F-2026-0015")
        compose.click("Pozmak")
        compose.click(L.ok)
        // Five invoices before the delete, four after.
        compose.waitForText("Jemi: 4 faktura")
        assertTrue(data.invoices.none { it.id == 15 })
    }

    @Test
    fun i4_excelSharesTheLoadedInvoices() {
        open(L.invoices)
        compose.waitForText("F-2026-0015")
        menu("Excel (.xlsx)")
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        // As with other shares, the started chooser holds the send intent, and the file's uri is
        // its EXTRA_STREAM.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val xlsx = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("Tolegler.xlsx", xlsx.lastPathSegment)
        val text = StringBuilder()
        // Every entry of the xlsx is decoded and appended, so a string is found whether it sits in
        // a worksheet or among the shared strings.
        ZipInputStream(read(xlsx).inputStream()).use { zip -> generateSequence { zip.nextEntry }.forEach { text.append(zip.readBytes().decodeToString()) } }
        // F-2025-0011 being present shows that older loaded invoices are exported too, not just
        // the newest.
        assertTrue(listOf("F-2026-0015", "F-2025-0011", "Serdar Ataýew").all { it in text })
    }

    @Test
    fun i5_excludedDaysAreAddedAndDeleted() {
        val newDay = seedDay(LocalDate.of(2026, 12, 15))
        open(L.invoices)
        menu("Dynç günleri")
        compose.waitForText(DzDates.toDmy(data.excludedDays.first { it.id == 31 }.date))
        // The sheet's field and the picker's days are tapped through their click action: touches miss the sheet while it settles.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Sene *"))).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // The OK text appears once the picker dialog is open.
        compose.waitForText(L.ok)
        compose.onAllNodesWithContentDescription("Switch to text input mode").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction() and hasText("Date", substring = true)).performTextInput(newDay.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        compose.onNode(hasText(L.ok) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction() and hasText("Sebäbi")).performTextInput("Synag güni")
        compose.click("Goş")
        // The stored date is compared with newDay's ISO form, which is what LocalDate.toString
        // gives.
        compose.waitUntil(15_000) { data.excludedDays.any { it.reason == "Synag güni" && it.date == "$newDay" } }
        compose.waitForText(DzDates.toDmy("$newDay"))
        // The new day sorts last; its delete button is the last icon-only button of the sheet.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and !hasText("", substring = true))
            .onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.click("Hawa, aýyr")
        // The delete is confirmed only when no excluded day with the test's reason remains.
        compose.waitUntil(15_000) { data.excludedDays.none { it.reason == "Synag güni" } }
    }

    @Test
    fun i6_listsAndSearchesPrices() {
        open(L.prices)
        compose.waitForText("Jemi: 5")
        compose.waitForText("Iňlis dili 1")
        compose.onNode(hasSetTextAction()).performTextInput("Rus")
        compose.waitForText("Jemi: 1")
        compose.waitForText("900 TMT")
    }

    @Test
    fun i7_createsAPriceForASubjectWithoutOne() {
        open(L.prices)
        compose.waitForText("Jemi: 5")
        compose.onNodeWithContentDescription("Täze nyrh").performClick()
        compose.waitForText("Täze nyrh goşmak")
        // Through the click actions, as in i5. The subjects arrive after the sheet opens; a list opened before shows none, so it is closed and opened again.
        compose.waitUntil(30_000) {
            compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Ders (Subject) *"))).onFirst().performSemanticsAction(SemanticsActions.OnClick)
            runCatching { compose.waitForText("Rus dili 2", 3_000) }.isSuccess.also { shown ->
                if (!shown) compose.onAllNodes(hasText(L.cancel) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
            }
        }
        compose.onAllNodes(hasText("Rus dili 2") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction() and hasText("Bahasy (TMT) *")).performTextInput("1100")
        compose.click(L.save)
        compose.waitForText("Jemi: 6")
        // single also shows that subject 5 had no price before; the 5 prices become 6.
        assertEquals(1100.0, data.prices.single { it.subjectId == 5 }.price, 0.0)
    }

    @Test
    fun i8_deletesAPrice() {
        open(L.prices)
        compose.waitForText("Iňlis dili 1")
        // Index 1 skips the first icon, the one menu() uses for the screen's menu, and opens a
        // price row's menu.
        compose.onAllNodesWithContentDescription("Menýu")[1].performClick()
        compose.click("Pozmak")
        compose.click(L.ok)
        compose.waitForText("Jemi: 4")
        // 5 prices minus the deleted one leaves 4.
        assertEquals(4, data.prices.size)
    }
}
