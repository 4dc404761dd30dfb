/*
 * Checks AppUpdateController and AppUpdater without any UI, against the server reached through
 * StandInRule. Each test starts as the app does: the server publishes versionCode 2, AppUpdater is
 * initialised with the application, and CoreServices restores its settings. offeredAtStart builds
 * a new controller, as a fresh process would, and reports what its first automatic check offers.
 * Between controllers, state persists through DzPrefs (the update_later entry) and through the
 * updates folder in the cache directory, which the download tests inspect.
 */
package com.velsara.app.core.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.waitFor
import com.velsara.app.core.network.ApiConfig
import com.velsara.nativeapp.StandInRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.ServerSocket

/** The rules under P1–P3: the 6 h throttle, the 24 h "later", the resumed download and its checks. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateRulesTest {
    @get:Rule
    val standIn = StandInRule()

    private val store get() = standIn.server.data
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startAsTheAppDoes() = runBlocking {
        store.update.versionCode = 2
        AppUpdater.init(app)
        CoreServices.restoreSettings()
    }

    /** A controller as a new process has it: no check made yet. */
    private suspend fun offeredAtStart(): AppUpdateState.Available? =
        AppUpdateController(CoreServices.api).run {
            // The cast yields null for any state other than Available, so an offer that is held
            // back or skipped reads as null.
            checkAutomatically()
            state.value as? AppUpdateState.Available
        }

    @Test
    fun automaticChecksWaitSixHoursAfterASuccessButRetryAfterAFailure() = runBlocking {
        val controller = AppUpdateController(CoreServices.api)
        // The socket from ServerSocket(0) is closed by use, so normally nothing listens on that
        // port. This check fails to connect, the state stays None, and the next call is expected
        // to check again rather than wait.
        ApiConfig.setCustomBaseUrl("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        controller.checkAutomatically()
        assertEquals(AppUpdateState.None, controller.state.value)

        ApiConfig.setCustomBaseUrl(standIn.url)
        // The next automatic check, against the real server, succeeds and offers version 2.
        controller.checkAutomatically()
        assertEquals(2, (controller.state.value as AppUpdateState.Available).info.versionCode)

        controller.later()
        store.update.versionCode = 3
        // The controller checked successfully moments ago, so even a newer version 3 is not
        // fetched and the state stays None.
        controller.checkAutomatically()
        assertEquals(AppUpdateState.None, controller.state.value)
    }

    @Test
    fun laterHoldsThatOptionalVersionFor24HoursButNeitherAMandatoryNorANewerOne() = runBlocking {
        AppUpdateController(CoreServices.api).apply { checkAutomatically() }.later()
        // The test polls until update_later holds the chosen version followed by a colon, because
        // the stored value may not be written yet when later() returns.
        waitFor { runBlocking { DzPrefs.get("update_later") }?.startsWith("2:") == true }
        assertNull(offeredAtStart())

        val day = 24L * 60 * 60 * 1000
        // The entry has the form versionCode:millis. Moving it back by 24 h plus one minute, that
        // is now minus 86 460 000 ms, puts it past the hold, so version 2 is offered again.
        DzPrefs.set("update_later", "2:${System.currentTimeMillis() - day - 60_000}")
        assertEquals(2, offeredAtStart()?.info?.versionCode)

        DzPrefs.set("update_later", "2:${System.currentTimeMillis()}")
        // With minVersionCode 2 the offer is mandatory, so later() on it leaves the state
        // Available.
        store.update.minVersionCode = 2
        val mandatory = AppUpdateController(CoreServices.api).apply { checkAutomatically(); later() }
        assertTrue((mandatory.state.value as AppUpdateState.Available).mandatory)

        store.update.minVersionCode = 1
        // A newer versionCode 3 is offered although update_later still holds version 2.
        store.update.versionCode = 3
        assertEquals(3, offeredAtStart()?.info?.versionCode)
    }

    @Test
    fun aPartialFileIsResumedWithARangeSoACorruptOneFailsTheHashAndIsDropped() = runBlocking {
        val info = offeredAtStart()!!.info
        val url = ApiConfig.resolveUrl(info.apk)
        // The finished file is named by the SHA-256 and the download goes to the same path plus
        // .part. Two hundred bytes of x there look like an interrupted download.
        val apk = File(app.cacheDir, "updates/${info.sha256}.apk")
        val part = File(apk.path + ".part")
        part.parentFile!!.mkdirs()
        part.writeBytes(ByteArray(200) { 'x'.code.toByte() })

        // Only the missing tail is fetched, so the corrupt head stays and the SHA-256 check fails.
        val failure = assertThrows(IOException::class.java) { runBlocking { AppUpdater.download(url, info) {} } }
        assertEquals("The APK does not match its description", failure.message)
        // The failed part file is removed, so the second download starts from zero and yields
        // exactly the server's bytes.
        assertFalse(part.exists())

        val progress = mutableListOf<Float>()
        AppUpdater.download(url, info) { progress += it }
        assertArrayEquals(store.updateBytes, apk.readBytes())
        // The last progress value reported is 1f once the whole file is in.
        assertEquals(1f, progress.last())
    }

    @Test
    fun aPackageThatIsNotNewerThanTheInstalledBuildIsRefused() = runBlocking {
        val info = offeredAtStart()!!.info
        // The installed package now claims versionCode 2, the same as the offer, so the downloaded
        // APK is not newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        val failure = assertThrows(IOException::class.java) {
            runBlocking { AppUpdater.download(ApiConfig.resolveUrl(info.apk), info) {} }
        }
        assertEquals("Not a newer version of this app", failure.message)
        // Nothing is kept in the updates folder after the refusal; orEmpty covers listFiles
        // returning null when the folder is missing.
        assertTrue(File(app.cacheDir, "updates").listFiles().orEmpty().isEmpty())
    }
}
