package com.velsara.app.feature.students

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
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
import org.robolectric.annotation.GraphicsMode

/** The students jobs (ST1-ST25) from MainActivity against the stand-in, logged in as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudentsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data
    private val data get() = store.students

    private fun type(text: String, field: Int = 0) {
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > field }
        compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)
    }

    private fun tapIcon(description: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    }

    /** The students tab, narrowed by [search] to one student. */
    private fun openStudent(search: String? = null) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.students)
        compose.waitForText("Jemi: 6 talyp")
        if (search != null) {
            type(search)
            compose.waitForText("Jemi: 1 talyp")
        }
    }

    private fun openCard(search: String, name: String) {
        openStudent(search)
        compose.click(name)
        compose.waitForText("Login")
    }

    /** Scrolls the screen's list until [text] shows, then taps it. */
    private fun scrollAndClick(text: String) {
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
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
        compose.click(L.bulkCreateAction)
        compose.waitForText(L.bulkCreateResultCreated)
        // Leýla's and Myrat's families had no account yet.
        assertTrue(store.accounts.any { it.kind == "parent" && 1004 in it.childStudentIds })
    }

    @Test
    fun st10_seeAStudentsClasses() {
        openStudent("Serdar")
        tapIcon("Synplaryny görmek")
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
    fun st13_unlockAVendingCard() {
        openCard("Döwlet", "Döwlet Hojaýew")
        scrollAndClick("Blokdan Aç")
        compose.waitForText("Kart boşadyldy")
        assertNull(data.vendingCards.first { it.studentId == 1002 }.lockedUntil)
    }

    @Test
    fun st15_resetAStudentsPassword() {
        openCard("Döwlet", "Döwlet Hojaýew")
        scrollAndClick("Paroly täzele")
        compose.click("Täzele")
        compose.waitForText("Täze parol")
        assertNotEquals(null, store.account("st_1002")!!.password)
    }

    @Test
    fun st16_st17_listAndApprovePhotoRequests() {
        openMore(L.avatarRequests)
        compose.waitForText("Döwlet Hojaýew")
        compose.click("Tassykla")
        compose.waitForText("täze surat tassyklandy")
        assertEquals(1, store.avatarRequests.count { it.status == "Pending" })
    }

    @Test
    fun st18_browseTheStopListWithInactiveEntries() {
        openMore("Stop list")
        compose.waitForText("Myrat Gurbanow")
        compose.click("Aýrylanlary hem görkez")
        compose.waitForText("Ogulgerek Saparowa")
    }

    @Test
    fun st20_deactivateAStopListEntry() {
        openMore("Stop list")
        compose.waitForText("Myrat Gurbanow")
        compose.click("Stop listden aýyr")
        compose.waitForText("Stop list boş.")
        assertFalse(data.stopList.first { it.studentId == 1005 }.isActive)
    }

    @Test
    fun st21_browseTheWaitingList() {
        openMore("Garaşylýanlar sanawy")
        compose.waitForText("Leýla Nurmyradowa")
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
    fun st24_moveAWaitingListEntryIntoAClass() {
        openMore("Garaşylýanlar sanawy")
        compose.waitForText("Leýla Nurmyradowa")
        compose.click("Topara geçir")
        compose.click("English A1")
        compose.click(L.save)
        compose.waitForText("Leýla Nurmyradowa → English A1")
        assertTrue(data.waitingList.none { it.studentId == 1004 })
    }

    @Test
    fun st25_findAStudentById() {
        openMore(L.qrScanner)
        type("1003")
        compose.click("Barlamak (Verify)")
        compose.waitForText("Serdar Ataýew")
    }
}
