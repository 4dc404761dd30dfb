package com.velsara.app.feature.invoices

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.clickQuietly
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.zip.ZipInputStream

/** I1–I8 from MainActivity against the stand-in, as the seed's admin: the invoices list, its excluded days and the prices. */
@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val data get() = standIn.server.data.invoices

    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun open(entry: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
    }

    private fun menu(action: String) {
        compose.onAllNodesWithContentDescription("Menýu").onFirst().performClick()
        compose.click(action)
    }

    private fun read(uri: Uri) = app.contentResolver.openInputStream(uri)!!.readBytes()

    @Test
    fun i1_listsNewestFirstAndSearchesOnTheServer() {
        open(L.invoices)
        compose.waitForText("Jemi: 5 faktura")
        compose.waitForText("F-2026-0015")
        compose.onNode(hasSetTextAction()).performTextInput("0012")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("F-2026-0015", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Jemi: 1 faktura")
        compose.waitForText("400 / 💳 0")
    }

    @Test
    fun i2_printOpensTheInvoicePage() {
        open(L.invoices)
        compose.waitForText("F-2026-0015")
        compose.clickQuietly("🖨️ Çap et") { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        val html = read(view.data!!).decodeToString()
        assertTrue(html, html.contains("Faktura F-2026-0015") && html.contains("galan: 400.0 TMT"))
    }

    @Test
    fun i3_deleteRemovesTheInvoice() {
        open(L.invoices)
        compose.waitForText("F-2026-0015")
        compose.click("Pozmak")
        compose.click(L.ok)
        compose.waitForText("Jemi: 4 faktura")
        assertTrue(data.invoices.none { it.id == 15 })
    }
}
