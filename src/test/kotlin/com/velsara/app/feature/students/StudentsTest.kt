package com.velsara.app.feature.students

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The students jobs (ST1-ST25) from MainActivity against the stand-in, logged in as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's width, so a row's five actions all fit beside the name; tall, so whole lists and the messages below them show.
@Config(qualifiers = "w411dp-h2000dp")
class StudentsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * Getters, so each read sees the data of the test that is running.
     */
    private val store get() = standIn.server.data
    private val data get() = store.students

    /**
     * [field] is a zero-based index among all editable nodes. The wait makes sure that many exist,
     * because typing at a missing index fails straight away.
     */
    private fun type(text: String, field: Int = 0) {
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > field }
        compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)
    }

    /**
     * Waits for any node with the description, then taps the first one.
     */
    private fun tapIcon(description: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    }

    /** The text field labelled [label], once it shows. */
    private fun field(label: String): SemanticsNodeInteraction {
        // A substring match, so a label with extra text around it, such as a trailing *, still
        // matches.
        val matcher = hasSetTextAction() and hasText(label, substring = true)
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(matcher)
    }

    /** Taps the last node showing [text] (a sheet's before the screen's), such as a select or date field or a sheet's option. */
    private fun tapField(text: String) {
        compose.waitForText(text)
        compose.onAllNodes(hasText(text, substring = true)).onLast().performClick()
    }

    /** The buttons on the line of the first node showing [text], left to right (icons without a description among them). */
    private fun rowButtons(text: String): List<SemanticsNodeInteraction> {
        compose.waitForText(text)
        // The vertical band taken up by the first node showing [text].
        val line = compose.onAllNodes(hasText(text, substring = true)).onFirst().fetchSemanticsNode().boundsInRoot
        // A clickable node counts as part of the line when the y of its centre lies within that
        // band. This finds icons that have no description.
        val onLine = hasClickAction() and SemanticsMatcher("on the line of $text") { it.boundsInRoot.center.y in line.top..line.bottom }
        val nodes = compose.onAllNodes(onLine)
        // Sorted by left edge, so first() is the leftmost button and last() the rightmost.
        return nodes.fetchSemanticsNodes().indices.sortedBy { nodes[it].fetchSemanticsNode().boundsInRoot.left }.map { nodes[it] }
    }

    /** The students tab, narrowed by [search] to one student. */
    private fun openStudent(search: String? = null) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.students)
        // The seed has six students.
        compose.waitForText("Jemi: 6 talyp")
        if (search != null) {
            type(search)
            // The search must leave exactly one row, so the row icons the test taps afterwards act
            // on that student.
            compose.waitForText("Jemi: 1 talyp")
        }
    }

    private fun openCard(search: String, name: String) {
        openStudent(search)
        // The name itself: the card's middle holds its row actions.
        compose.onNode(hasText(name), useUnmergedTree = true).performClick()
        // The card counts as open once its Login field shows.
        compose.waitForText("Login")
    }

    /** Scrolls the screen's list until [text] shows, then taps it. */
    private fun scrollAndClick(text: String) {
        // The card's sections load on their own: scroll once the text is there.
        compose.waitUntil(10_000) { runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess }
        compose.click(text)
    }

    private fun openMore(entry: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
    }

    @Test
    fun st1_listAndSearchStudents() {
        openStudent()
        compose.waitForText("Aýna Ataýewa")
        type("Hojaýew")
        compose.waitForText("Jemi: 1 talyp")
        compose.waitForText("Döwlet Hojaýew")
    }

    @Test
    fun st2_deleteAStudent() {
        openStudent("Saparowa")
        // Deletes the only row, student 1006, once the prompt is confirmed.
        tapIcon("Pozmak")
        compose.click(L.ok)
        compose.waitForText("Talyp tapylmady")
        assertTrue(data.students.none { it.id == 1006 })
    }

    @Test
    fun st3_enrollAStudentInAClass() {
        openStudent("Döwlet")
        tapIcon("Synpa goş")
        tapField("Synp (Class)")
        tapField("Mathematics 5")
        compose.click(L.save)
        // Enrols student 1002 in class 2.
        compose.waitUntil(10_000) { store.classes.enrolments.any { it.classId == 2 && it.studentId == 1002 } }
    }

    @Test
    fun st4_sendPasswordsBySmsToAStage() {
        openStudent()
        tapIcon(L.bulkPasswordSms)
        compose.click(L.sendSms)
        compose.waitForText("SMS nobata goşuldy")
        // st_1002 has no password; st_1001 and st_1003 keep theirs.
        assertEquals(listOf("st_1002"), store.smsOutbox.map { it.login }.filter { it == "st_1002" || it == "st_1001" || it == "st_1003" }.distinct())
    }

    @Test
    fun st5_createParentAccountsForTheCurrentAndNextStages() {
        openStudent()
        tapIcon(L.bulkCreateParentsBtn)
        compose.waitForText(L.bulkCreateRoleCurrent)
        // Through its click action, so a sheet still settling cannot move the button from under the tap.
        compose.onNode(hasText(L.bulkCreateAction) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText(L.bulkCreateResultCreated)
        // Leýla's and Myrat's families had no account yet.
        assertTrue(store.accounts.any { it.kind == "parent" && 1004 in it.childStudentIds })
    }

    @Test
    fun st6_callTheFamilyAndEditFromARow() {
        openStudent("Döwlet")
        tapIcon("Ene almak")
        // peek leaves the intent queued; next then takes it for the check.
        compose.waitUntil(10_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        // The family's phone number, as a tel: Uri.
        assertEquals("tel:+99365300008", shadowOf(compose.activity.application).nextStartedActivity.data.toString())
        tapIcon("Üýtgetmek")
        compose.waitForText("Talyby üýtgetmek")
        compose.waitForText("Batyrowiç")
    }

    @Test
    fun st7_exportTheStudentsToExcel() {
        openStudent()
        compose.onAllNodesWithContentDescription("Menýu").onLast().performClick()
        compose.click("Excel (.xlsx)")
        compose.waitUntil(10_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        // The share intent is read from the started intent's EXTRA_INTENT.
        val send = shadowOf(compose.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The file name is the last path segment of the streamed Uri.
        assertEquals("Talyplar_Sanawy.xlsx", send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.lastPathSegment)
    }

    @Test
    fun st8_createAStudent() {
        openStudent()
        tapIcon("Täze talyp goşmak")
        compose.waitForText("Täze talyp goşmak")
        // Field 0 takes the surname and field 1 the first name, as the store check below shows.
        type("Aşyrow", 0)
        type("Kerim", 1)
        tapField("Doglan senesi")
        // Picks the first clickable day whose text contains 15, in whatever month the picker opens
        // on.
        compose.onAllNodes(hasClickAction() and hasText("15,", substring = true)).onFirst().performClick()
        compose.click(L.ok)
        compose.click("Goş")
        compose.waitUntil(10_000) { data.students.any { it.firstName == "Kerim" && it.lastName == "Aşyrow" } }
    }

    @Test
    fun aNewStudentNamedOnTheStopListIsSavedOnlyAfterTheWarning() {
        openStudent()
        tapIcon("Täze talyp goşmak")
        type("Gurbanow", 0)
        type("Myrat", 1)
        tapField("Doglan senesi")
        compose.onAllNodes(hasClickAction() and hasText("15,", substring = true)).onFirst().performClick()
        compose.click(L.ok)
        compose.click("Goş")
        compose.waitForText("Üns beriň: Stop list")
        // The warning holds the save back, so the count is still the seed's six.
        assertEquals(6, data.students.size)
        compose.click("Dowam et")
        // Continuing past the warning saves the seventh student.
        compose.waitUntil(10_000) { data.students.size == 7 }
    }

    @Test
    fun st9_editAStudentFromAParentSearch() {
        // Read before the edit so it can be compared afterwards.
        val born = data.students.first { it.id == 1002 }.birthDate
        openStudent("Döwlet")
        tapIcon("Üýtgetmek")
        compose.click("Surat saýla")
        val uri = Uri.parse("content://gallery/dowlet.png")
        // A few bytes are served for the gallery Uri.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()).inputStream() }
        // Answers the picker's launch intent with RESULT_OK and the Uri.
        shadowOf(compose.activity).receiveResult(shadowOf(compose.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText("dowlet.png")
        // A partial surname lists the matching parents, and one of them is tapped next.
        field("Ene-atasynyň familiýasy").performTextReplacement("Ataý")
        tapField("Ataýewa Jeren")
        compose.click(L.save)
        compose.waitUntil(10_000) {
            // The save must store the picked parent's surname, etrap 1 and the photo's file name.
            data.students.first { it.id == 1002 }.let { it.parentSurname == "Ataýewa" && it.etrapId == 1 && it.avatarUrl!!.endsWith("dowlet.png") }
        }
        // The form sends the birth date as day.month.year; the stand-in keeps it as the seed's, and the dashboard still loads.
        assertEquals(born, data.students.first { it.id == 1002 }.birthDate)
        compose.click(L.dashboard)
        compose.waitForText("Jemi talyplar")
    }

    @Test
    fun st10_seeAStudentsClasses() {
        openStudent("Serdar")
        tapIcon("Synplaryny görmek")
        // The student is in three classes.
        compose.waitForText("Jemi: 3 synp")
        compose.waitForText("English A1")
    }

    @Test
    fun st11_openAStudentsCard() {
        openCard("Serdar", "Serdar Ataýew")
        compose.waitForText("st_1003")
        compose.waitForText("pr_7 · Jeren Ataýewa")
    }

    @Test
    fun st12_issueCopyAndPrintAVendingCard() {
        openCard("Serdar", "Serdar Ataýew")
        scrollAndClick("Kart Çykarmak")
        compose.click("Hawa")
        compose.waitForText("Vending Karty Çykaryldy")
        // Read from the store after issuing, since the token is not known beforehand.
        val token = data.vendingCards.first { it.studentId == 1003 }.cardToken
        compose.click("Ýap")
        compose.waitForText(token)
        // The leftmost button beside the token copies it.
        rowButtons(token).first().performClick()
        compose.waitForText("Token göçürildi!")
        compose.click("Çap Et")
        // Printing starts an activity, which gets a longer wait.
        compose.waitUntil(20_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
    }

    @Test
    fun st13_unlockAVendingCard() {
        openCard("Döwlet", "Döwlet Hojaýew")
        scrollAndClick("Blokdan Aç")
        compose.waitForText("Kart boşadyldy")
        // Unlocking clears lockedUntil.
        assertNull(data.vendingCards.first { it.studentId == 1002 }.lockedUntil)
    }

    @Test
    fun st15_resetAStudentsPassword() {
        openCard("Döwlet", "Döwlet Hojaýew")
        scrollAndClick("Paroly täzele")
        compose.click("Täzele")
        compose.waitForText("Täze parol")
        // The account holds a password after the reset.
        assertNotEquals(null, store.account("st_1002")!!.password)
    }

    @Test
    fun st14_revokeAStudentsDcoin() {
        openCard("Serdar", "Serdar Ataýew")
        scrollAndClick("Dcoin yzyna al")
        field("Düşündiriş").performTextInput("Tertip bozuldy")
        compose.click("Yzyna al")
        compose.waitForText("Dcoin yzyna alyndy")
        // The ledger gains a Revoke entry for student 1003 carrying the typed reason.
        assertTrue(store.dcoin.ledger.any { it.type == "Revoke" && it.studentId == 1003 && it.reason == "Tertip bozuldy" })
    }

    @Test
    fun st16_st17_listAndApprovePhotoRequests() {
        openMore(L.avatarRequests)
        compose.waitForText("Döwlet Hojaýew")
        compose.click("Tassykla")
        compose.waitForText("täze surat tassyklandy")
        // One request was approved, and one Pending request remains.
        assertEquals(1, store.avatarRequests.count { it.status == "Pending" })
    }

    @Test
    fun st18_browseTheStopListWithInactiveEntries() {
        openMore("Stop list")
        compose.waitForText("Myrat Gurbanow")
        compose.click("Aýrylanlary hem görkez")
        // Inactive entries appear only after this toggle.
        compose.waitForText("Ogulgerek Saparowa")
    }

    @Test
    fun st19_addToTheStopListAndEditAReason() {
        openMore("Stop list")
        compose.waitForText("Myrat Gurbanow")
        tapIcon("Goş")
        field("Okuwçy: familiýa").performTextInput("Hojaýew")
        // Tapping the search result picks the student.
        tapField("Döwlet Hojaýew")
        field("Sebäbi").performTextInput("Töleg edilmedi")
        compose.click(L.save)
        // An entry for student 1002 with the typed reason.
        compose.waitUntil(10_000) { data.stopList.any { it.studentId == 1002 && it.reason == "Töleg edilmedi" } }
        compose.waitForText("Töleg edilmedi")
        tapIcon("Üýtget")
        field("Sebäbi").performTextReplacement("Tölendi")
        compose.click(L.save)
        // The edit replaced the reason.
        compose.waitUntil(10_000) { data.stopList.any { it.reason == "Tölendi" } }
    }

    @Test
    fun st20_deactivateAStopListEntry() {
        openMore("Stop list")
        compose.waitForText("Myrat Gurbanow")
        compose.click("Stop listden aýyr")
        // Removing the only active entry leaves the list empty.
        compose.waitForText("Stop list boş.")
        // The entry is deactivated, not deleted.
        assertFalse(data.stopList.first { it.studentId == 1005 }.isActive)
    }

    @Test
    fun st21_browseTheWaitingList() {
        openMore("Garaşylýanlar sanawy")
        compose.waitForText("Leýla Nurmyradowa")
        // The seed has three entries.
        compose.waitForText("3 adam")
    }

    @Test
    fun st22_addToTheWaitingList() {
        openMore("Garaşylýanlar sanawy")
        compose.waitForText("Leýla Nurmyradowa")
        tapIcon("Goş")
        compose.onNode(hasSetTextAction() and hasText("Ady we familiýasy")).performTextInput("Kerim Aşyrow")
        compose.click(L.save)
        compose.waitForText("Ýatda saklandy")
        assertTrue(data.waitingList.any { it.fullName == "Kerim Aşyrow" })
    }

    @Test
    fun st23_deleteAWaitingListEntry() {
        openMore("Garaşylýanlar sanawy")
        compose.waitForText("3 adam")
        val first = data.waitingList.size
        // The rightmost button on the first row showing Topara geçir deletes that entry.
        rowButtons("Topara geçir").last().performClick()
        compose.click(L.ok)
        // The count drops from 3 to 2.
        compose.waitForText("2 adam")
        assertEquals(first - 1, data.waitingList.size)
    }

    @Test
    fun st24_moveAWaitingListEntryIntoAClass() {
        openMore("Garaşylýanlar sanawy")
        compose.waitForText("Leýla Nurmyradowa")
        compose.click("Topara geçir")
        compose.click("English A1")
        compose.click(L.save)
        compose.waitForText("Leýla Nurmyradowa → English A1")
        // The moved entry, student 1004, leaves the waiting list.
        assertTrue(data.waitingList.none { it.studentId == 1004 })
    }

    @Test
    fun st25_findAStudentById() {
        openMore(L.qrScanner)
        // The ID is typed in rather than scanned.
        type("1003")
        compose.click("Barlamak (Verify)")
        compose.waitForText("Serdar Ataýew")
    }

    @Test
    fun theListLoadsTheNextPageNearItsEnd() {
        (1..55).forEach { store.students.students += standin.Student(2000 + it, "Zöhre", "Ýazowa %02d".format(it)) }
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.students)
        compose.waitForText("Jemi: 61 talyp")
        val list = compose.onAllNodes(hasScrollAction()).onFirst()
        // Scrolls near the end of the rows loaded so far. The last added student must then appear
        // in the list.
        list.performScrollToIndex(49)
        // Retried until the student numbered 55 is in the list.
        compose.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText("Zöhre Ýazowa 55")) }.isSuccess }
    }

    @Test
    fun enrollingWarnsOfTheStopListAndShowsTheServersRefusal() {
        openStudent("Gurbanow")
        tapIcon("Synpa goş")
        // The stop-list warning appears before any class is chosen, and saving still goes to the
        // server.
        compose.waitForText("Üns beriň: Stop list")
        tapField("Synp (Class)")
        tapField("Mathematics 5")
        compose.click(L.save)
        // The server's refusal text is shown as the server sent it.
        compose.waitForText("Myrat Gurbanow is already in Mathematics 5")
    }

    @Test
    fun aRevokeAboveTheBalanceIsRefusedWithTheServersMessage() {
        openCard("Serdar", "Serdar Ataýew")
        scrollAndClick("Dcoin yzyna al")
        field("Düşündiriş").performTextInput("Tertip bozuldy")
        // Replaces whatever amount the field held with 500.
        field("Mukdary").performTextReplacement("500")
        compose.click("Yzyna al")
        // The student's balance is 75 DC, less than the 500 asked for.
        compose.waitForText("The student has only 75 DC")
        // The refused revoke leaves no ledger entry with this reason.
        assertTrue(store.dcoin.ledger.none { it.reason == "Tertip bozuldy" })
    }
}
