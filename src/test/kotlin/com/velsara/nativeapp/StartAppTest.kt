package com.velsara.nativeapp

import android.graphics.Bitmap
import android.graphics.Canvas
import com.velsara.app.core.i18n.L
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the README says: MainActivity against the stand-in server, logs in as the
 * seed's admin (S3) and writes what it shows to target/screenshot-login.png, -home.png and -more.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    @Test
    fun staffLogsInToTheStaffTabs() {
        compose.waitForText(L.loginSubmit)
        screenshot("login")
        compose.logIn("admin@school.test", "Admin123!")
        compose.waitForText(L.more)
        compose.waitForText(L.students)
        screenshot("home")
        compose.click(L.more)
        compose.waitForText(L.users)
        screenshot("more")
    }

    /** Draws the window (compose's captureToImage times out under Robolectric) and checks it is not blank. */
    private fun screenshot(name: String) {
        compose.waitForIdle()
        val root = compose.activity.window.decorView
        var captured: Bitmap? = null
        compose.runOnUiThread {
            captured = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        }
        val bitmap = captured!!
        val out = File(System.getProperty("app.buildDir", "target"), "screenshot-$name.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val colours = HashSet<Int>()
        for (x in 0 until bitmap.width step 4) for (y in 0 until bitmap.height step 4) colours += bitmap.getPixel(x, y)
        assertTrue("$name is blank", colours.size > 2)
    }
}
