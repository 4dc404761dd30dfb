/*
 * Runs MainActivity against StandInRule's server, signed in as parent pr_7, to check notifications
 * end to end. The first test logs in with the question already answered and waits until every
 * notice is confirmed on the server. It then checks the posted notifications, where tapping one
 * leads, and the scheduled background job. The second test disables notifications, logs in with
 * the compose clock stopped, allows the prompt and fakes the system permission dialog. It then
 * checks the battery-optimization request and the state shown on the profile tab. The RuleChain
 * starts the server before the compose rule launches the activity.
 */
package com.velsara.app.core.notify

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.clickQuietly
import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.i18n.L
import com.velsara.app.core.quietly
import com.velsara.nativeapp.MainActivity
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** P5, P7 and P8 from MainActivity against the stand-in, signed in as the seed's parent pr_7. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class ParentNotificationsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    // The stand-in publishes the installed version, so no update prompt comes in between.
    @get:Rule
    val rules: TestRule = RuleChain.outerRule(standIn).around(compose)

    private val store get() = standIn.server.data
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val notificationManager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun aParentGetsEachNoticeAsANotificationThatOpensTheAppAndIsConfirmed() {
        runBlocking { DzPrefs.set("notify_asked", "1") } // answered in an earlier run
        compose.logIn("pr_7", "Parent123!")
        val mine = store.noticesFor(store.findByLogin("pr_7")!!)
        // Waits on the server side: the test goes on only once the confirmed ids equal the whole
        // set of pr_7's notice ids.
        compose.waitUntil(15_000) { store.confirmedNotifications["pr_7"] == mine.map { it.id }.toSet() }

        val posted = notificationManager.allNotifications
        // Titles depend on category: Exam and Absence have their own, General uses the app title.
        val titles = mapOf("Exam" to L.notifyExam, "Absence" to L.notifyAbsence, "General" to L.appTitle)
        assertEquals(
            mine.map { titles[it.category] to it.textTk }.toSet(),
            posted.map {
                it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            }.toSet(),
        )
        val first = posted.first()
        assertEquals("parent_messages", first.channelId)
        assertEquals("ic_dz_notification", app.resources.getResourceEntryName(first.smallIcon.resId))
        // Sending the tap intent must start MainActivity, so a tap on the notification opens the
        // app.
        first.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // The background poll (P6) is scheduled as the app goes on.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(ParentNotificationJob::class.java.name, job.service.className)
        // 15 × 60 × 1000 = 900 000 ms, a 15-minute period; a persisted job outlives a device
        // reboot.
        assertEquals(15 * 60 * 1000L, job.intervalMillis)
        assertTrue(job.isPersisted)
    }

    @Test
    fun aParentIsAskedOnceForNotificationsThenForTheBackgroundAndSeesTheState() {
        // Notifications start disabled, so the app has a reason to ask.
        notificationManager.setNotificationsEnabled(false)
        compose.waitForText(L.loginSubmit)
        // Fields are found by their hint text; hasSetTextAction limits the match to editable
        // nodes.
        compose.onNode(hasSetTextAction() and hasText(L.email)).performTextInput("pr_7")
        compose.onNode(hasSetTextAction() and hasText(L.password)).performTextInput("Parent123!")
        // The prompt opens once the parent's screen and its effects are running, after file and
        // network work: both are let through with the clock stopped (see quietly).
        compose.clickQuietly(L.loginSubmit) { CoreServices.session.isAuthenticated.value }
        // Advances one frame, then lets the main looper run until the server has a registered
        // parent device, showing the parent's effects have run.
        compose.quietly({ store.parentDevices.isNotEmpty() }) { compose.mainClock.advanceTimeByFrame() }
        compose.click(L.notifyPromptAllow)
        // The last request holds the request code and permission names needed to answer it below.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions)

        // The user allows them in the system's dialog, which pauses the app meanwhile.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        notificationManager.setNotificationsEnabled(true)
        compose.runOnUiThread {
            // Delivers the grant as the system would, through onRequestPermissionsResult with the
            // original request code.
            compose.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // Drains every started intent and keeps its action, since the battery request need not be
        // the only one.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action }.toList()
        assertTrue(opened.toString(), Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS in opened)
        // The portal's profile tab shows the state.
        compose.click(L.navProfile)
        compose.waitForText(L.notifyStateOn)
        // notify_asked is stored as "1" after the flow, which the first test sets beforehand to
        // skip the question.
        assertEquals("1", runBlocking { DzPrefs.get("notify_asked") })
    }
}
