/*
 * Produces printable HTML documents as in-memory files. table turns headers and rows into escaped
 * table markup with a row-number column and a fixed stylesheet, then hands off to page. page wraps
 * the body and style in a full document whose script calls window.print after 400 ms, encodes it
 * as bytes and names the file through safeFileName. Of the text page receives, it escapes only the
 * title.
 */
package com.velsara.app.core.files

/**
 * Builds self-contained print-ready HTML pages. Each page carries its own
 * inline CSS/JS and opens the print dialog shortly after loading.
 */
object DzPrint {

    fun escape(value: String?): String {
        // A null value becomes an empty string. The ampersand is replaced first so the entities
        // added afterwards are not escaped a second time.
        val text = value.orEmpty()
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    /** Wraps raw HTML body + inline style into a print-ready page. */
    fun page(fileName: String, title: String, style: String, body: String): DownloadedFile {
        // The style and body are inserted as given, so callers must escape any text inside them.
        val html = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>${escape(title)}</title><style>$style</style></head><body>$body<script>setTimeout(function () { window.print(); }, 400);</script></body></html>"""
        return DownloadedFile(html.encodeToByteArray(), safeFileName(fileName, "html"), "text/html")
    }

    /** Generic table page with a leading row-number column. */
    fun table(
        fileName: String,
        title: String,
        subtitle: String,
        headers: List<String>,
        rows: List<List<Any?>>,
    ): DownloadedFile {
        val theadRow = (listOf("#") + headers).joinToString("") { "<th>${escape(it)}</th>" }
        // A null cell gives an empty td. Numbering starts at 1 whatever the size of the row list.
        val bodyRows = rows.mapIndexed { i, row ->
            val cells = row.joinToString("") { "<td>${escape(it?.toString())}</td>" }
            "<tr><td>${i + 1}</td>$cells</tr>"
        }.joinToString("\n")

        val style = """
            body { font-family: "Segoe UI", Roboto, Arial, sans-serif; margin: 20px; color: #222; }
            .header { border-bottom: 2px solid #1ABB9C; padding-bottom: 10px; margin-bottom: 15px; }
            h1 { margin: 0; font-size: 20px; color: #2A3F54; }
            .sub { font-size: 12px; color: #666; }
            table { width: 100%; border-collapse: collapse; font-size: 13px; }
            th, td { border: 1px solid #ddd; padding: 6px 10px; text-align: left; }
            th { background: #f2f5f7; color: #2A3F54; }
            tr:nth-child(even) { background-color: #fafbfc; }
            @media print { @page { margin: 10mm; size: A4; } body { margin: 0; } }
        """.trimIndent()
        val body = """<div class="header"><h1>${escape(title)}</h1><div class="sub">${escape(subtitle)}</div></div><table><thead><tr>$theadRow</tr></thead><tbody>$bodyRows</tbody></table>"""
        return page(fileName, title, style, body)
    }

    /** Replaces characters not allowed in file names and ensures the extension. */
    fun safeFileName(name: String, extension: String): String {
        // Trimming and the 100-character cut happen before the extension is added, so the result
        // can be longer than 100. For example, "a/b" becomes "a_b.html" and a blank name becomes
        // "file.html".
        val cleaned = name
            .map { if (it in "\\/:*?\"<>|" || it.code < 32) '_' else it }
            .joinToString("")
            .trim()
            .take(100)
            .ifBlank { "file" }
        // The check ignores case, so "Report.HTML" is kept unchanged.
        return if (cleaned.endsWith(".$extension", ignoreCase = true)) cleaned else "$cleaned.$extension"
    }
}
