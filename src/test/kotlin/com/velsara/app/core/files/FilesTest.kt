/*
 * Drives the file features through a launched MainActivity under Robolectric: picking a photo,
 * opening a download, sharing, a printable HTML page and an Excel export. Each test takes the
 * intent the app started from a shadow and reads the content URI it carries back through the
 * content resolver. StandInRule's server and the compose rule are combined into one JUnit rule by
 * appRules. The file also defines xml and sheetRows, which parse xlsx parts here and in
 * FileRulesTest.
 */
package com.velsara.app.core.files

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.components.openPrintPage
import com.velsara.app.core.ui.portal.PortalAccountCard
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** P9–P13 from MainActivity against the stand-in: picking, opening, sharing, printing and exporting files. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    /**
     * Only the combined rule is annotated, so JUnit runs the server and compose rules through
     * appRules and not on their own.
     */
    @get:Rule
    val rules = appRules(standIn, compose)

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * What [uri] offers through its provider. The stream is left open: closing a provider's stream
     * needs java.io opened to Robolectric, which this JDK 17 run does not do.
     */
    private fun read(uri: Uri): ByteArray = app.contentResolver.openInputStream(uri)!!.readBytes()

    /** The ACTION_SEND inside the share sheet the app opened last. */
    private fun sharedIntent(): Intent {
        // nextStartedActivity pops started intents in order, so each call consumes one.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    /**
     * EXTRA_STREAM holds the content URI of the shared file; the !! fails the test when it is
     * missing.
     */
    private val Intent.stream: Uri get() = getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!

    @Test
    fun aPickedPhotoReachesItsCaller() {
        // Under the compose test's dispatcher the picker hands the file over from the thread that read it.
        val picked = AtomicReference<PickedFile>()
        // Waiting for the login button ensures the activity has composed before its content is
        // replaced.
        compose.waitForText(L.loginSubmit)
        compose.runOnUiThread {
            // Replaces the whole screen with just the account card, so the click below reaches its
            // photo button.
            compose.activity.setContent { PortalAccountCard(name = "Aýna", lines = emptyList(), pills = emptyList(), avatar = null, onPickPhoto = { picked.set(it) }) }
        }
        compose.onNodeWithContentDescription(L.changePhoto).performClick()
        val activity = shadowOf(compose.activity)
        // The click started the picker for a result; taking the request from the shadow lets the
        // test feed a result back to it.
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)

        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        // The file lies in cacheDir, which the filekit FileProvider authority maps, so
        // getUriForFile can turn it into a content URI.
        val photo = File(app.cacheDir, "avatar.png").apply { writeBytes(bytes) }
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.filekit", photo)
        // The provider answers the name; the bytes come as a plain stream, for the reason given at read().
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        // RESULT_OK with the URI as data is the picker's answer; the card's callback should then
        // get name, bytes and mime type.
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        // The callback may run on another thread, so the test polls the AtomicReference instead of
        // reading it once.
        compose.waitUntil(15_000) { picked.get() != null }
        assertEquals("avatar.png", picked.get().name)
        assertArrayEquals(bytes, picked.get().bytes)
        assertEquals("image/png", picked.get().mimeType)
    }

    @Test
    fun aDownloadedFileOpensInTheAppForItsType() {
        compose.waitForText(L.loginSubmit)
        val store = standIn.server.data
        // Downloads the update APK with the app's own client; fallbackName applies only when the
        // answer names no file.
        val file = runBlocking { CoreServices.api.download(store.update.apk, fallbackName = "velsara.apk") }
        runBlocking { DzFiles.open(file) }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is saved as cache/velsara.apk behind the filekit provider and handed out as a
        // content URI.
        assertEquals("content://${app.packageName}.filekit/cache/velsara.apk", view.dataString)
        assertEquals("application/vnd.android.package-archive", view.type)
        // Without FLAG_GRANT_READ_URI_PERMISSION the viewing app could not read the content URI.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(store.updateBytes, read(view.data!!))
    }

    @Test
    fun aSharedFileGoesToTheShareSheet() {
        val report = DownloadedFile("%PDF-1.4".encodeToByteArray(), "hasabat 1/2.pdf", "application/pdf")
        runBlocking { DzFiles.share(report) }
        val send = sharedIntent()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The '/' in "hasabat 1/2.pdf" cannot be part of a file name, so the shared file is
        // "hasabat 1_2.pdf".
        assertEquals("hasabat 1_2.pdf", send.stream.lastPathSegment)
        assertArrayEquals(report.bytes, read(send.stream))
    }

    @Test
    fun aPrintPageOpensInTheBrowserThatPrintsIt() {
        val page = DzPrint.table("Tölegler", "Tölegler", "2026", listOf("Ady", "Jemi"), listOf(listOf("Aýna & Merjen", 120)))
        runBlocking { openPrintPage(page) }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/html", view.type)
        assertEquals("Tölegler.html", view.data!!.lastPathSegment)
        val html = read(view.data!!).decodeToString()
        // Each row gets a leading number, here 1, and '&' is escaped as &amp;, so cell text cannot
        // break the HTML.
        assertTrue(html, html.contains("<tr><td>1</td><td>Aýna &amp; Merjen</td><td>120</td></tr>"))
        // The page calls window.print() itself, so the browser that opens it starts printing.
        assertTrue(html, html.contains("window.print()"))
    }

    @Test
    fun theExcelActionSharesAnXlsxWithTheRowsGiven() {
        // A local row class; total is nullable so one row can have an empty cell.
        class Debt(val name: String, val total: Double?)
        val debts = listOf(Debt("Aýna", 120.5), Debt("Merdan <M>", null))
        runBlocking {
            /**
             * Columns are declared as lambdas over each row; onClick runs the export inside
             * runBlocking's scope.
             */
            dzExcelAction(this, fileName = "Bergiler", sheetName = "Bergiler", rows = debts) {
                col("Ady") { it.name }
                col("Jemi") { it.total }
            }.onClick()
        }
        val send = sharedIntent()
        assertEquals("Bergiler.xlsx", send.stream.lastPathSegment)
        val parts = HashMap<String, ByteArray>()
        ZipInputStream(read(send.stream).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { parts[it.name] = zip.readBytes() }
        }
        assertTrue(parts.keys.toString(), "[Content_Types].xml" in parts && "xl/workbook.xml" in parts)
        val sheetName = xml(parts.getValue("xl/workbook.xml")).getElementsByTagName("sheet").let { (it.item(0) as Element).getAttribute("name") }
        assertEquals("Bergiler", sheetName)
        // The null total yields no cell at all, so the last row has one entry; "<M>" comes back
        // unescaped because the XML parser decodes it.
        assertEquals(
            listOf(listOf("Ady", "Jemi"), listOf("Aýna", "120.5"), listOf("Merdan <M>")),
            sheetRows(parts.getValue("xl/worksheets/sheet1.xml")),
        )
    }
}

/**
 * Namespace-aware parsing suits the namespaced xlsx parts; returns the root element.
 */
internal fun xml(bytes: ByteArray): Element =
    DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(bytes.inputStream()).documentElement

/** Each row's cell texts, as a spreadsheet shows them. */
internal fun sheetRows(sheet: ByteArray): List<List<String>> {
    // getElementsByTagName searches all descendants, not only direct children, which is enough for
    // rows and cells.
    fun Element.children(tag: String) = getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
    return xml(sheet).children("row").map { row -> row.children("c").map { it.textContent } }
}
