package com.velsara.nativeapp

import android.content.Context
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.PersistentCookieStorage
import io.github.vinceglb.filekit.FileKit
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.jetbrains.compose.resources.AndroidContextProvider
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import standin.StandInServer
import java.io.File
import kotlin.concurrent.thread
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Starts the stand-in server for one test and points the app at it through its stored server_url,
 * as a setting made in an earlier run would; then clears what a new app process would not hold
 * (the in-memory prefs, cookies, language and server address of the shared singletons).
 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer
    val url get() = "http://127.0.0.1:$port"
    private var port = 0
    private var announcer: Thread? = null

    override fun before() {
        server = StandInServer()
        port = server.start()
        // The previous test's user goes first: this still writes through that test's files.
        runBlocking { CoreServices.session.clearSession() }
        val context = ApplicationProvider.getApplicationContext<Context>()
        File(context.filesDir, "dz_prefs.txt").writeText("server_url=$url")
        // The device starts the manifest's providers with the app; Robolectric does not. The portal's
        // Compose resources read the context this one keeps.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "${context.packageName}.resources.AndroidContextProvider")
        newProcess()
        // Compose announces state written outside a composition (a click's) from the main looper, which
        // a test waiting on the stand-in's data does not turn; this announces it as that looper would.
        announcer = thread(isDaemon = true) {
            try {
                while (true) {
                    Snapshot.sendApplyNotifications()
                    Thread.sleep(10)
                }
            } catch (_: InterruptedException) {
            }
        }
    }

    override fun after() {
        announcer?.interrupt()
        server.stop()
    }
}

/** Forgets the in-memory state that only lives as long as the app's process; prefs and cookies are read from disk again. */
fun newProcess() {
    DzPrefs::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(DzPrefs, null)
    // The files of the last activity's application, which an earlier test may have left.
    FileKit::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(FileKit, null)
    PersistentCookieStorage::class.java.getDeclaredField("isLoaded").apply { isAccessible = true }.set(CoreServices.cookieStorage, false)
    // FileProvider keeps each authority's folders, which lie in the last test's data folder.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    ApiConfig.resetToDefault()
    L.setLanguage("tk")
    // Koin's singletons (stores, the update controller with its last check and offer) die with the
    // process too: MainActivity starts Koin again. Left alive, one class's stores kept a later test's
    // sheet from ever going idle.
    stopKoin()
    // Robolectric empties the main looper after each test. A dispatch that compose's UI dispatcher had
    // posted then is lost, and the dispatcher, thinking it still pending, never posts again: state
    // written off the main thread (a network answer) stopped reaching the screen in a later test.
    val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    AndroidUiDispatcher::class.java.getDeclaredField("scheduledTrampolineDispatch").apply { isAccessible = true }.setBoolean(ui, false)
    ui.dispatch(EmptyCoroutineContext, Runnable {})
}

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The stand-in first, then MainActivity, so the app starts against it. */
fun appRules(standIn: StandInRule, compose: AppRule): TestRule = RuleChain.outerRule(standIn).around(compose)

@OptIn(ExperimentalTestApi::class)
fun appRule(): AppRule = createAndroidComposeRule(MainActivity::class.java, MainThreadTestDispatcher())

fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) {
    try {
        waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        val shown = onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty() }.joinToString(" | ")
        throw AssertionError("'$text' did not appear; shown: $shown", e)
    }
}

/** Clicks the first clickable node showing [text] (a heading with the same text is passed over). */
fun ComposeTestRule.click(text: String) {
    waitForText(text)
    val clickable = onAllNodes(hasText(text) and hasClickAction())
    val node = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable.onFirst() else onAllNodes(hasText(text)).onFirst()
    node.apply { runCatching { performScrollTo() } }.performClick()
}

/** Fills the login form and submits it, as a user would. */
fun ComposeTestRule.logIn(login: String, password: String) {
    waitForText(L.loginSubmit)
    onNode(hasSetTextAction() and hasText(L.email)).performTextInput(login)
    onNode(hasSetTextAction() and hasText(L.password)).performTextInput(password)
    onNodeWithText(L.loginSubmit).performScrollTo().performClick()
}
