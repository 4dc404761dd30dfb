/*
 * Drives the Dcoin management screens through the UI and checks both what is shown and the ledger
 * kept by StandInRule's server. Each test begins with openDcoin and then acts through shared
 * helpers: menu and topMenu open a card's or the top bar's overflow menu, type fills a labelled
 * field, search types into the search box, and waitFor polls the ledger until a write lands. The
 * dcoin getter reads the ledger again on each access, so assertions see it after the UI's
 * requests. The export and print tests catch the started activity with waitForStarted and read the
 * shared file back through the content resolver.
 */
package com.velsara.app.feature.dcoin

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.zip.ZipInputStream

/** DC1–DC12 from MainActivity against the stand-in's Dcoin ledger, as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DcoinTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * A getter rather than a stored value, so the ledger is looked up only when a test reads it,
     * after the rules have started.
     */
    private val dcoin get() = standIn.server.data.dcoin
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Logs in as the seeded admin and opens Dcoin management from the More entry. Waiting for a
     * teacher's name means the list has loaded before any test acts on it.
     */
    private fun openDcoin() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.dcoinManage)
        compose.waitForText("Gülnara Annaýewa")
    }

    /** The three-dot menu of the [index]th card shown. */
    private fun menu(index: Int) {
        // Waiting for idle first means the "Menýu" nodes come from the settled screen. After a
        // search has filtered the list, index 0 is the first card left.
        compose.waitForIdle()
        compose.onAllNodesWithContentDescription("Menýu")[index].performClick()
    }

    /** The top bar's menu, which comes after the screen's list. */
    private fun topMenu() {
        compose.waitForIdle()
        // The same idle wait as in menu, so a list that has just been filtered cannot change which
        // node comes last.
        compose.onAllNodesWithContentDescription("Menýu").onLast().performClick()
    }

    private fun type(label: String, text: String) {
        // Waiting for the label keeps the lookup below from failing while the form is still
        // opening.
        compose.waitForText(label)
        // The field is matched by its label text together with the set-text action. Clearing it
        // first replaces any value the form opened with, instead of appending to it.
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).apply { performTextClearance() }.performTextInput(text)
    }

    /**
     * onNode demands exactly one match, so this works only while the search box is the screen's
     * single editable field.
     */
    private fun search(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /**
     * waitUntil fails the test if the condition is still false after 15 s.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000, condition)

    @Test
    fun dc1_overviewShowsLedgerTotalsAndSearches() {
        openDcoin()
        // 445 + 275 DC in the teachers' wallets, 25 + 75 DC with students, the rest of 100000 in the treasury.
        compose.waitForText("99180 / 100000")
        // 720 is the teachers' total, 445 + 275.
        compose.waitForText("720")
        compose.click("Talyplar")
        search("Serdar")
        compose.waitForText("75 DC")
        // Serdar's classes set one homework, not yet accepted.
        compose.waitForText("0 / 1")
        // The search also hides the other students, so no node with Aýna's name remains.
        assertTrue(compose.onAllNodes(hasText("Aýna Ataýewa")).fetchSemanticsNodes().isEmpty())
        compose.click("Amallar")
        compose.waitForText("Düzgün bozmak")
    }

    @Test
    fun dc2_financialReportCountsDiscountsAndDeposits() {
        openDcoin()
        compose.click("Maliýe")
        compose.waitForText("45 / 22.5")
        compose.waitForText("10 / 10")
        compose.waitForText("Okuw tölegi")
    }

    @Test
    fun dc3_allocatesToATeacher() {
        openDcoin()
        search("Gülnara")
        menu(0)
        // The amount is left as the form opens it; the balance rising from 445 to 545 shows that
        // amount is 100.
        compose.click("Dcoin ber")
        type("Sebäbi / Düşündiriş", "Bäsleşik")
        compose.click(L.save)
        compose.waitForText("545 DC")
        assertEquals(545.0, dcoin.teacherBalance(11), 0.0)
        // The typed reason is stored on the newest ledger entry.
        assertEquals("Bäsleşik", dcoin.ledger.last().reason)
    }

    @Test
    fun anAllocationBeyondTheTreasuryShowsTheServersRefusal() {
        openDcoin()
        search("Gülnara")
        menu(0)
        compose.click("Dcoin ber")
        // 100000 is more than the 99180 held in the treasury, so the save is refused and the
        // server's message is shown as it stands.
        type("Dcoin möçberi", "100000")
        type("Sebäbi / Düşündiriş", "Bäsleşik")
        compose.click(L.save)
        compose.waitForText("The treasury has only 99180 DC")
        // The refused allocation leaves the teacher at 445.
        assertEquals(445.0, dcoin.teacherBalance(11), 0.0)
    }

    @Test
    fun dc4_topsUpAStudentsDeposit() {
        openDcoin()
        compose.click("Talyplar")
        search("Aýna")
        menu(0)
        compose.click("Doldur")
        // The top-up form shows its price before anything is saved.
        compose.waitForText("Bahasy: 5 TMT")
        compose.click(L.save)
        // Saving clears the deposit deficit recorded for student 1001.
        waitFor { dcoin.purse(1001).deficit == 0.0 }
        compose.waitForText("30 DC")
    }

    @Test
    fun dc5_revokesForAPresetReason() {
        openDcoin()
        compose.click("Talyplar")
        search("Serdar")
        menu(0)
        compose.click("Yzyna al")
        compose.click("Taýyn sebäp")
        compose.click("Düzgün bozmak (-5 DC)")
        compose.click("Yzyna al")
        // 75 minus the preset reason's 5 leaves 70.
        waitFor { dcoin.studentBalance(1003) == 70.0 }
        // The revocation is the newest ledger entry and keeps the preset reason's title.
        assertEquals("Revoke", dcoin.ledger.last().type)
        assertEquals("Düzgün bozmak", dcoin.ledger.last().reason)
    }

    @Test
    fun dc6_transfersWithAPreview() {
        openDcoin()
        compose.click("Talyplar")
        search("Serdar")
        menu(0)
        compose.click("Geçir (P2P)")
        compose.click("Alyjy")
        compose.click("Döwlet Hojaýew (0 DC)")
        // All 10 DC go to Döwlet's empty deposit.
        compose.waitForText("Depozit kemine: 10 · Harçlap bolýana: 0")
        compose.click(L.save)
        // Nothing is typed, so the form's opening amount of 10 DC moves: Döwlet goes from 0 to 10
        // and Serdar from 75 to 65.
        waitFor { dcoin.studentBalance(1002) == 10.0 }
        assertEquals(65.0, dcoin.studentBalance(1003), 0.0)
    }

    @Test
    fun dc7_givesTheInitialDepositToActiveStudents() {
        openDcoin()
        // due is computed before the distribution. Afterwards every such student has an
        // InitialDeposit entry and this filter would come back empty.
        val due = dcoin.activeStudents().filter { s -> dcoin.ledger.none { it.type == "InitialDeposit" && it.studentId == s.id } }
        topMenu()
        compose.click("30 DC Başlangyç Depozit")
        compose.click("Paýla")
        compose.click("Hawa")
        compose.waitForText("${due.size} talyba 30 DC depozit berildi")
        // isNotEmpty keeps the check from passing when nobody was due.
        assertTrue(due.isNotEmpty() && due.all { dcoin.studentBalance(it.id) == 30.0 })
    }

    @Test
    fun dc8_distributesToTeachersWithAPreview() {
        openDcoin()
        topMenu()
        compose.click("Mugallymlara Paýla")
        // Gülnara and the admin teach classes; the second teacher has none and is left out.
        val gulnara = dcoin.activeStudentsOf(11)
        val admin = dcoin.activeStudentsOf(10)
        // Ten DC per active student. For example, with 3 and 2 students the line reads "2 mugallym
        // · 5 talyp · Gerekli: 50 DC".
        compose.waitForText("2 mugallym · ${gulnara + admin} talyp · Gerekli: ${(gulnara + admin) * 10} DC")
        compose.waitForText("$gulnara talyp → ${gulnara * 10} DC")
        compose.click("Paýla")
        waitFor { dcoin.teacherBalance(11) == 445.0 + gulnara * 10 }
        // The admin's balance equals exactly its share, so it started from zero.
        assertEquals(admin * 10.0, dcoin.teacherBalance(10), 0.0)
    }

    @Test
    fun dc9_createsAReason() {
        openDcoin()
        compose.click("Sebäpler")
        compose.click("Täze sebäp")
        type("Sebäbiň ady (Türkmençe)", "Olimpiada")
        compose.click(L.save)
        // Only the title is typed, so the award type and the 5 DC amount are the form's defaults.
        waitFor { dcoin.reasons.any { it.title == "Olimpiada" && it.actionType == "award" && it.defaultAmount == 5.0 } }
        compose.waitForText("+5 DC")
    }

    @Test
    fun dc10_disablesAReason() {
        openDcoin()
        compose.click("Sebäpler")
        compose.waitForText("Sapakda işjeňlik")
        // The first card is reason 1, the one waited for above.
        menu(0)
        compose.click("Ýap")
        waitFor { !dcoin.reasons.first { it.id == 1 }.isActive }
        // The disabled reason stays in the list, now marked "Ýapyk".
        compose.waitForText("Ýapyk")
    }

    @Test
    fun dc11_exportsTheTeachersToExcel() {
        openDcoin()
        topMenu()
        compose.click("Excel (.xlsx)")
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent, and the
        // file's uri is that intent's EXTRA_STREAM.
        val send = waitForStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("Dcoin_Mugallymlar.xlsx", uri.lastPathSegment)
        // The worksheet is pulled out of the xlsx zip and then parsed into rows by sheetRows.
        val rows = sheetRows(sheet(app.contentResolver.openInputStream(uri)!!.readBytes()))
        // Balances are written as doubles, hence "445.0". The rows' text serves as the failure
        // message.
        assertTrue(rows.toString(), rows.any { "Gülnara Annaýewa" in it && "445.0" in it })
    }

    @Test
    fun dc12_printsTheStudentsBalances() {
        openDcoin()
        compose.click("Talyplar")
        compose.waitForText("Aýna Ataýewa")
        topMenu()
        compose.click("Çap et")
        // Printing starts a view activity on an HTML page.
        val view = waitForStarted()
        assertEquals("text/html", view.type)
        val html = app.contentResolver.openInputStream(view.data!!)!!.readBytes().decodeToString()
        // Serdar's row shows 75 DC, a full 30/30 deposit and 45 spendable, which is 75 − 30.
        assertTrue(html, html.contains("<td>Serdar Ataýew</td><td>75 DC</td><td>30/30 DC (Doly)</td><td>45 DC</td>"))
        // Only students are printed, so no teacher's name appears.
        assertFalse(html, html.contains("Gülnara"))
    }

    private fun waitForStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so it is kept in
        // started the moment it is seen; a second call would not return it.
        compose.waitUntil(15_000) { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** The first worksheet of an xlsx. */
    private fun sheet(xlsx: ByteArray): ByteArray {
        // Entries are scanned in archive order, and the first one under xl/worksheets/ is read in
        // full. readBytes reads only the current entry, and an archive with no such entry fails
        // with "no sheet".
        ZipInputStream(xlsx.inputStream()).use { zip ->
            while (true) {
                val e = zip.nextEntry ?: error("no sheet")
                if (e.name.startsWith("xl/worksheets/")) return zip.readBytes()
            }
        }
    }
}
