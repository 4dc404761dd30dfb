/*
 * Tests two file rules on real output: how ApiClient.download names a file, and what DzXlsx.build
 * writes into an xlsx archive. The download test serves the same three bytes from a JDK HttpServer
 * under three Content-Disposition forms and reads fileName, bytes and contentType back. The xlsx
 * test unzips the built bytes and parses workbook.xml and sheet1.xml with the xml helper from
 * FilesTest.kt.
 */
package com.velsara.app.core.files

import com.sun.net.httpserver.HttpServer
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.PersistentCookieStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.util.zip.ZipInputStream
import org.w3c.dom.Element

/** The rules under P10 and P13: what a download is called, and what Excel asks of a sheet. */
@RunWith(RobolectricTestRunner::class)
class FileRulesTest {

    @Test
    fun aDownloadIsNamedByContentDispositionPreferringTheUtf8Form() = runBlocking {
        // /both sends both filename and filename*; the asserted name comes from the
        // percent-encoded UTF-8 filename*, not from the quoted one.
        val dispositions = mapOf(
            "/both" to "attachment; filename=\"x.xlsx\"; filename*=UTF-8''T%C3%B6legler%202026.xlsx",
            "/plain" to "attachment; filename=\"hasabat.pdf\"",
            "/none" to null,
        )
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            dispositions[exchange.requestURI.path]?.let { exchange.responseHeaders.add("Content-Disposition", it) }
            exchange.responseHeaders.add("Content-Type", "application/octet-stream")
            // The declared length 3 matches the three bytes written next.
            exchange.sendResponseHeaders(200, 3)
            exchange.responseBody.use { it.write(byteArrayOf(1, 2, 3)) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val api = ApiClient(PersistentCookieStorage())
        try {
            assertEquals("Tölegler 2026.xlsx", api.download("$base/both").fileName)
            assertEquals("hasabat.pdf", api.download("$base/plain").fileName)
            val unnamed = api.download("$base/none", fallbackName = "sertifikat.pdf")
            assertEquals("sertifikat.pdf", unnamed.fileName)
            assertEquals(listOf<Byte>(1, 2, 3), unnamed.bytes.toList())
            assertEquals("application/octet-stream", unnamed.contentType)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun xlsxColumnsRunPastZNumbersStayNumbersAndTheSheetNameSuitsExcel() {
        // 28 headers run past column Z: the 27th lands in AA1 and the 28th in AB1.
        val headers = (1..28).map { "h$it" }
        val bytes = DzXlsx.build("Hasabat/2026: ýanwar-fewral [ähli synplar]", headers, listOf(listOf(7, 2.5, "3", Double.NaN, "a\u0001b")))
        val parts = HashMap<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            generateSequence { zip.nextEntry }.forEach { parts[it.name] = zip.readBytes() }
        }
        val sheetName = (xml(parts.getValue("xl/workbook.xml")).getElementsByTagName("sheet").item(0) as Element).getAttribute("name")
        // The asserted name has '/', ':', '[' and ']' each replaced by a space and is cut to 31
        // characters, Excel's limit: ": " and " [" each turn into two spaces.
        assertEquals("Hasabat 2026  ýanwar-fewral  äh", sheetName)
        val cells = xml(parts.getValue("xl/worksheets/sheet1.xml")).getElementsByTagName("c")
            .let { list -> (0 until list.length).map { list.item(it) as Element } }
            .associate { it.getAttribute("r") to (it.getAttribute("t") to it.textContent) }
        assertEquals("inlineStr" to "h27", cells["AA1"])
        assertEquals("inlineStr" to "h28", cells["AB1"])
        // Numbers get no type and stay numeric, while the string "3" stays an inline string.
        assertEquals("" to "7", cells["A2"])
        assertEquals("" to "2.5", cells["B2"])
        assertEquals("inlineStr" to "3", cells["C2"])
        // NaN has no numeric form in a sheet, so it is written as the text NaN.
        assertEquals("inlineStr" to "NaN", cells["D2"])
        assertEquals("inlineStr" to "ab", cells["E2"])
    }
}
