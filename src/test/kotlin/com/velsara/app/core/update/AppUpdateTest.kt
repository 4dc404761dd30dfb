/*
 * Runs the update prompt, the Settings check and the download through MainActivity. A beforeLaunch
 * step sets the served versionCode to 0, so the check made at start finds nothing. Each test then
 * changes the published version and makes the app check again. It does so by sending the activity
 * back to CREATED and RESUMED, by recreating it after newProcess, or with the Settings check
 * button. Results are read from the AppUpdateController held in Koin's GlobalContext, from the
 * screen, and from the activities the shadow application records as started.
 */
package com.velsara.app.core.update

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.beforeLaunch
import com.velsara.app.core.clickQuietly
import com.velsara.app.core.i18n.L
import com.velsara.app.core.quietly
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.newProcess
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * P1–P4 from MainActivity against the stand-in. The app is versionCode 1 ("1.0"), which the seed
 * publishes; the rules below set versionCode 0 before the app starts, and a test publishes
 * versionCode 2 ("1.1.0") when it says so. Robolectric's application is not debuggable, as a release build, so
 * AppUpdater.isSupported holds.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppUpdateTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule(standIn)
        .around(beforeLaunch { standIn.server.data.update.versionCode = 0 }).around(compose)

    private val store get() = standIn.server.data
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The controller is looked up on each read, so it is the instance the running app uses.
     */
    private val controller get() = GlobalContext.get().get<AppUpdateController>()
    /**
     * The prompt title for whatever version name the server currently publishes.
     */
    private val offer get() = L.updateTitle(store.update.versionName)

    /** Publishes versionCode 2 and brings the app back to the foreground, where it checks again. */
    private fun publishAndReturnToTheApp() {
        compose.waitForText(L.loginSubmit)
        // The condition passed to quietly is the controller holding an Available offer. Inside it,
        // version 2 is published, and the scenario drops to CREATED and comes back to RESUMED,
        // which makes the app check again on returning to the foreground.
        compose.quietly({ controller.state.value is AppUpdateState.Available }) {
            store.update.versionCode = 2
            compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
            compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        }
    }

    @Test
    fun thePromptOffersANewerVersionButNotTheSameOne() {
        publishAndReturnToTheApp()
        compose.waitForText(offer)
        compose.waitForText(store.update.notesTk)

        // The published version goes back to versionCode 1, the installed build, so the next check
        // finds nothing newer.
        store.update.versionCode = 1
        // What an earlier download left; a check that finds nothing newer clears it.
        val held = File(app.cacheDir, "updates/old.apk").apply { parentFile!!.mkdirs(); writeText("old") }
        // newProcess followed by recreate starts the app afresh, so a start-up check runs and
        // should delete held.
        newProcess()
        compose.activityRule.scenario.recreate()
        // The test waits up to 15 s for that check to remove the left-over file.
        compose.waitUntil(15_000) { !held.exists() }
        compose.waitForText(L.loginSubmit)
        // After that check no node shows the offer title.
        assertTrue(compose.onAllNodes(hasText(offer)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theSettingsCheckOffersTheNewVersionAndOtherwiseSaysUpToDate() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.settings)
        store.update.versionCode = 2
        // 1.0 is the installed version name shown on the check button; with version 2 published,
        // clicking it should make the controller Available.
        compose.clickQuietly(L.updateCheck("1.0")) { controller.state.value is AppUpdateState.Available }
        compose.waitForText(offer)
        // The offer is closed with its Soňra button before the second check.
        compose.click("Soňra")

        store.update.versionCode = 1
        // With only versionCode 1 published, the same button now reports the app as up to date.
        compose.click(L.updateCheck("1.0"))
        compose.waitForText(L.updateUpToDate)
    }

    @Test
    fun theDownloadKeepsTheVerifiedApkAndTheInstallerReadsItThroughTheProvider() {
        publishAndReturnToTheApp()
        val started = shadowOf(app)
        // The click counts as done once any activity start is recorded; the install intent is that
        // start.
        compose.clickQuietly(L.updateDownload) { started.peekNextStartedActivity() != null }
        val install = started.nextStartedActivity

        // The kept APK is named by the server's SHA-256 of the update and must equal its bytes
        // exactly.
        val apk = File(app.cacheDir, "updates/${store.updateSha256}.apk")
        assertArrayEquals(store.updateBytes, apk.readBytes())
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(Uri.parse("content://${app.packageName}.updates/updates/${apk.name}"), install.data)
        // Without this grant, the receiving installer would have no read access to the content
        // URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The provider maps the URI back to that file (name and size, as the installer queries them).
        app.contentResolver.query(install.data!!, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(apk.name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(apk.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        // After the download, the prompt offers the install action.
        compose.waitForText(L.updateInstall)
    }
}
