package com.velsara.app.core.notify

import android.app.Application
import android.app.NotificationManager
import android.app.job.IJobService
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.session.LoginRequest
import com.velsara.app.core.update.AppUpdater
import com.velsara.app.core.waitFor
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.newProcess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P6 as the system runs it, and the rules of the sync under P5–P7: shown once, confirmed, ended by 401/403. */
@RunWith(RobolectricTestRunner::class)
class ParentNotificationRulesTest {
    @get:Rule
    val standIn = StandInRule()

    private val store get() = standIn.server.data
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val jobs get() = app.getSystemService(JobScheduler::class.java)!!
    private val notifications get() = CoreServices.parentNotifications

    private fun idsOf(login: String) = store.noticesFor(store.findByLogin(login)!!).map { it.id }

    /** What the app leaves after [login] signed in: the session cookie stored, notifications active, the job scheduled. */
    private fun signedIn(login: String, password: String) = runBlocking {
        DzNotifier.init(app)
        AppUpdater.init(app)
        CoreServices.restoreSettings()
        CoreServices.session.login(LoginRequest(login, password)).getOrThrow()
        notifications.activate()
    }

    @Test
    fun theJobTheSystemStartsPostsTheNewNoticesAndConfirmsThem() {
        signedIn("pr_7", "Parent123!")
        val scheduled = jobs.allPendingJobs.single()
        newProcess()

        // The system binds the service and starts the job it holds through the binder it got.
        assertEquals(ParentNotificationJob::class.java.name, scheduled.service.className)
        val service = Robolectric.setupService(ParentNotificationJob::class.java)
        IJobService.Stub.asInterface(service.onBind(Intent())).startJob(
            JobParameters(null, null, scheduled.id, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null),
        )
        // Robolectric's JobService keeps jobFinished to itself instead of passing it to the system.
        waitFor { shadowOf(service).isJobFinished }

        assertFalse(shadowOf(service).isRescheduleNeeded)
        assertEquals(idsOf("pr_7").size, posted.allNotifications.size)
        assertEquals(idsOf("pr_7").toSet(), store.confirmedNotifications["pr_7"])
    }

    @Test
    fun aNoticeIsShownOnceButConfirmedAndOnlyTheLast500ShownIdsAreKept() = runBlocking {
        signedIn("pr_7", "Parent123!")
        val mine = idsOf("pr_7")
        // Shown by earlier syncs: 500 ids, the last of them one of today's.
        val earlier = (10_001..10_499).toList() + mine.first()
        DzPrefs.set("notify_shown", earlier.joinToString(","))

        notifications.sync()

        assertNull(posted.getNotification("parent_message", mine.first()))
        mine.drop(1).forEach { assertNotNull(posted.getNotification("parent_message", it)) }
        assertEquals(mine.toSet(), store.confirmedNotifications["pr_7"])
        assertEquals((earlier + mine.drop(1)).takeLast(500).joinToString(","), DzPrefs.get("notify_shown"))
    }

    @Test
    fun a401Or403EndsThisDevicesNotifications() = runBlocking {
        signedIn("pr_7", "Parent123!")
        notifications.sync()
        assertTrue(posted.allNotifications.isNotEmpty())

        store.sessions.keys.forEach(store::closeSession)
        notifications.sync()
        assertEquals("0", DzPrefs.get("notify_active"))
        // The session's own end on a 401 deactivates as well; whichever comes first cancels and clears.
        waitFor { jobs.allPendingJobs.isEmpty() && posted.allNotifications.isEmpty() }

        // A student's session: the parents' API answers 403.
        signedIn("st_1001", "Student123!")
        assertEquals(1, jobs.allPendingJobs.size)
        notifications.sync()
        assertEquals("0", DzPrefs.get("notify_active"))
        assertTrue(jobs.allPendingJobs.isEmpty())
    }
}
