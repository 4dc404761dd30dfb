/*
 * Works the parent accounts screen from the admin login and checks each change against the
 * accounts and SMS outbox held by StandInRule's server. openParents waits for a known parent's
 * name so the list has loaded. tapIcon waits for an icon to be composed before tapping the first
 * one with that description. The server's writes land after the UI's requests, so results are
 * awaited on screen or polled in the store.
 */
package com.velsara.app.feature.parent

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.Account
import standin.Kind

/** The parent accounts kept by staff (ST26-ST31) from MainActivity against the stand-in, as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdminParentsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data

    private fun openParents() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.parentsManage)
        compose.waitForText("Jeren Ataýewa")
    }

    private fun tapIcon(description: String) {
        // Waiting until a node exists keeps the click from failing while the sheet or list is
        // still composing.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    }

    @Test
    fun st26_listParentAccountsWithTheirChildren() {
        openParents()
        compose.waitForText("pr_7")
        compose.waitForText("Serdar Ataýew (st_1003)")
    }

    @Test
    fun st27_createAParentAccountByPhone() {
        openParents()
        tapIcon(L.addNewParent)
        // The phone goes into the second editable field on screen.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("+99365300011")
        compose.click(L.save)
        compose.waitForText("Parent account created")
        // The new account is stored with a password set.
        assertTrue(store.accounts.any { it.kind == "parent" && it.phone == "+99365300011" && it.password != null })
    }

    @Test
    fun st28_resetAParentsPassword() {
        openParents()
        compose.click("Paroly täzele")
        compose.click("Täzele")
        // The message names pr_7, and the stored password must then differ from the seeded one.
        compose.waitForText("Password changed for pr_7")
        assertNotEquals("Parent123!", store.account("pr_7")!!.password)
    }

    @Test
    fun st29_disableAParentAccount() {
        openParents()
        // The first toggle is pr_7's active switch; turning it off must set isActive to false.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitForText(L.parentAccountDisabled)
        assertFalse(store.account("pr_7")!!.isActive)
    }

    @Test
    fun st30_linkAndUnlinkAChild() {
        openParents()
        compose.click(L.linkChild)
        // The sheet's search field, below the screen's own.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        // The last editable field is the sheet's search field.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Nurmyradowa")
        compose.waitForText("Leýla Nurmyradowa (1004)")
        // onLast picks the sheet's search result rather than any other match on the screen.
        compose.onAllNodes(hasText("Leýla Nurmyradowa", substring = true)).onLast().performClick()
        compose.waitUntil(10_000) { 1004 in store.account("pr_7")!!.childStudentIds }
        compose.waitForText("Leýla Nurmyradowa (")
        tapIcon(L.unlinkChild)
        compose.click(L.ok)
        // The first unlink icon removes student 1001 from pr_7, which is what the wait checks.
        compose.waitUntil(10_000) { 1001 !in store.account("pr_7")!!.childStudentIds }
    }

    @Test
    fun st31_sendPasswordsBySmsToTheParentsOfAStage() {
        openParents()
        tapIcon(L.bulkParentPasswordSms)
        compose.click(L.sendSms)
        compose.waitForText("SMS nobata goşuldy")
        // pr_8 had no password; pr_7 keeps its own.
        assertTrue(store.smsOutbox.any { it.login == "pr_8" })
        assertTrue(store.smsOutbox.none { it.login == "pr_7" })
    }

    @Test
    fun theListLoadsTheNextPageOnRequest() {
        (1..50).forEach { store.accounts += Account("p-$it", Kind.PARENT, "pr_x$it", name = "Ene %02d".format(it), parentId = 100 + it) }
        openParents()
        // The match is kept inside the scrollable list, because the More entry used in openParents
        // carries the same text.
        val more = hasText(L.more) and hasAnyAncestor(hasScrollAction())
        // The button has to be scrolled to before it is composed and can be clicked.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(more)
        compose.onNode(more).performClick()
        // The test expects "Ene 50", the last added account, only after the extra page arrives;
        // performScrollToNode fails while it is absent.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Ene 50"))
    }
}
