/*
 * Drives the whole app through its Compose UI against a server that StandInRule starts per test.
 * It then checks what that server recorded (sessions, SMS outbox, stored passwords, issued QRs) or
 * what the app wrote to disk. Most tests log in through the form, move by clicking visible texts,
 * and wait with timeouts. restart clears process-only state and recreates the activity, so only
 * stored data carries across.
 */
package com.velsara.nativeapp

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import standin.countersFor
import java.io.File

/** S6–S15: staying signed in, recovery, logout, password, profile, settings and the More hub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * A getter, because server is lateinit and only set in StandInRule.before; reading it at
     * construction would throw.
     */
    private val store get() = standIn.server.data

    /**
     * Waiting for the logout text makes sure the settings screen is drawn before the caller clicks
     * in it.
     */
    private fun openSettingsAs(login: String, password: String) {
        compose.logIn(login, password)
        compose.click(L.more)
        compose.click(L.settings)
        compose.waitForText(L.logout)
    }

    /** Ends the app's process and starts it again: only what was stored survives. */
    private fun restart() {
        // newProcess comes first, so the recreated activity reads prefs and cookies from disk
        // rather than from memory.
        newProcess()
        compose.activityRule.scenario.recreate()
    }

    @Test
    fun aRejectedSessionReturnsToLogin() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.waitForText(L.more)
        // Every session is closed on the server side, so the request that opening More causes is
        // refused and the app must fall back to login.
        store.sessions.keys.forEach(store::closeSession)
        compose.click(L.more)
        compose.waitForText(L.loginSubmit)
    }

    @Test
    fun aStudentWithoutPasswordGetsOneBySms() {
        // st_1002 has no password set in the store, so any password leads to the "not set" screen.
        compose.logIn("st_1002", "anything")
        compose.waitForText(L.passwordNotSetTitle)
        compose.click(L.getPasswordViaSms)
        compose.onNode(hasSetTextAction() and hasText(L.phoneNumber, substring = true)).performTextInput("+99365200002")
        compose.click(L.sendSms)
        // Sending leaves no text to wait for, so the test waits on the server's outbox instead.
        compose.waitUntil(15_000) { store.smsOutbox.isNotEmpty() }
        assertEquals("st_1002", store.smsOutbox.single().login)
    }

    @Test
    fun logoutReturnsToLoginAndEndsTheSession() {
        openSettingsAs("admin@school.test", "Admin123!")
        compose.click(L.logout)
        compose.click(L.logoutConfirmBtn)
        compose.waitForText(L.loginSubmit)
        // Logging out must end the session on the server too, not only in the app.
        assertTrue(store.sessions.isEmpty())
    }

    @Test
    fun staffChangesThePassword() {
        openSettingsAs("reception@school.test", "Reception123!")
        compose.click(L.changePassword)
        compose.onNode(hasSetTextAction() and hasText(L.currentPassword)).performTextInput("Reception123!")
        compose.onNode(hasSetTextAction() and hasText(L.newPassword)).performTextInput("NewPass456")
        compose.onNode(hasSetTextAction() and hasText(L.confirmNewPassword)).performTextInput("NewPass456")
        compose.click(L.save)
        // Success is judged by the account's stored password rather than by anything on screen.
        compose.waitUntil(15_000) { store.findByLogin("reception@school.test")!!.password == "NewPass456" }
    }

    @Test
    fun settingsShowTheProfileAndThePremiumQr() {
        openSettingsAs("admin@school.test", "Admin123!")
        compose.waitForText("Merdan Orazow")
        compose.waitForText("Admin")
        compose.waitForText("38.25")
        compose.click(L.showQr)
        compose.waitUntil(15_000) { store.issuedQrs.isNotEmpty() }
    }

    @Test
    fun theServerDialogStoresTheAddressAndARestartKeepsIt() {
        // A second server is stopped in finally, so its port is freed even when an assertion
        // fails.
        val other = StandInServer()
        val url = "http://127.0.0.1:${other.start()}"
        try {
            compose.waitForText(L.loginSubmit)
            // The round brand mark: clickable, with no text, description or role.
            val bare = SemanticsMatcher("bare") { node ->
                listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.Role)
                    .none { it in node.config }
            }
            val logo = compose.onAllNodes(hasClickAction() and bare).onFirst()
            // Five clicks on the logo open the server dialog.
            repeat(5) { logo.performClick() }
            // The field is found by its current text, the address the app is using now.
            compose.onNode(hasSetTextAction() and hasText(ApiConfig.baseUrl)).performTextReplacement(url)
            compose.click("Save")
            compose.logIn("admin@school.test", "Admin123!")
            compose.waitForText(L.more)
            // Exactly one session on the other server shows that the login went to the new
            // address.
            assertEquals(1, other.data.sessions.size)
            val prefs = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "dz_prefs.txt")
            assertTrue(prefs.readText().contains("server_url=$url"))
            restart()
            compose.waitForText(L.more)
            // After the restart, the address can only come from the stored prefs file.
            assertEquals(url, ApiConfig.baseUrl)
        } finally {
            other.stop()
        }
    }

    @Test
    fun theLanguageSwitchChangesTheTextsAndSurvivesARestart() {
        compose.waitForText(L.loginSubmit)
        compose.click("RU")
        // Read after the switch, L.loginSubmit already gives the Russian text, because L's
        // language has changed.
        val russian = L.loginSubmit
        compose.waitForText(russian)
        restart()
        // newProcess resets L to "tk", so seeing the Russian text again proves the choice was
        // stored.
        compose.waitForText(russian)
        assertEquals("ru", L.currentLanguage)
    }

    @Test
    fun theSiteLinkOpensTheBrowser() {
        compose.click(L.haveNoAccount)
        // Robolectric records started activities instead of opening a browser, so the intent can
        // be inspected.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${standIn.url}/Welcome", intent.dataString)
    }

    @Test
    fun theMoreHubFollowsPermissionsAndShowsTheCounters() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.waitForText(L.users)
        // The CMS entry's badge sums the admin's unread registrations, pending comments and feedback.
        val counters = store.countersFor(store.account("u-admin")!!)
        // The expected badge is summed from the same counters the server answers with, so the test
        // follows changes to the store's data.
        val badge = counters.unreadEventRegs + counters.unreadCampRegs + counters.pendingComments + counters.unreadFeedback
        compose.waitUntil(15_000) {
            // Both texts must sit on one clickable node, so a matching number elsewhere on screen
            // does not pass.
            compose.onAllNodes(hasClickAction() and hasText(L.cmsMenu) and hasText(badge.toString())).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun theMoreHubHidesWhatTheRoleMayNotUse() {
        compose.logIn("reception@school.test", "Reception123!")
        compose.click(L.more)
        // Waiting for settings first makes sure the hub is drawn before checking that Users is
        // absent.
        compose.waitForText(L.settings)
        assertTrue(compose.onAllNodes(hasText(L.users)).fetchSemanticsNodes().isEmpty())
    }
}
