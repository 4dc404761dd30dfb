// Stands in for FileKit (io.github.vinceglb:filekit-core), which has no Android build on the registry.
// Only the members the app calls are here: a file on disk or a picked content Uri, read and written
// through java.io or the ContentResolver.
package io.github.vinceglb.filekit

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.io.RawSource
import kotlinx.io.asSource

/** A file in app storage ([file]) or one the user picked ([uri]). */
class PlatformFile private constructor(internal val file: File?, internal val uri: Uri?) {
    constructor(file: File) : this(file, null)
    constructor(uri: Uri) : this(null, uri)

    override fun toString(): String = file?.path ?: uri.toString()
}

object FileKit {
    /** Set by the dialogs' init; before that (e.g. in a background job) the running application is used. */
    internal var appContext: Context? = null

    internal val context: Context
        get() = appContext ?: Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context
}

val FileKit.filesDir: PlatformFile get() = PlatformFile(context.filesDir)

val FileKit.cacheDir: PlatformFile get() = PlatformFile(context.cacheDir)

operator fun PlatformFile.div(child: String): PlatformFile = PlatformFile(File(requireNotNull(file), child))

/** The display name a picked document reports, else the last path segment. */
val PlatformFile.name: String
    get() = file?.name ?: queryColumn(OpenableColumns.DISPLAY_NAME) ?: uri?.lastPathSegment.orEmpty()

/** Byte size; for a picked document the provider's SIZE column, else the descriptor's size. */
fun PlatformFile.size(): Long = file?.length() ?: queryColumn(OpenableColumns.SIZE)?.toLongOrNull()
    ?: FileKit.context.contentResolver.openFileDescriptor(uri!!, "r")?.use { it.statSize } ?: -1L

fun PlatformFile.exists(): Boolean = file?.exists() ?: runCatching { input().close() }.isSuccess

fun PlatformFile.source(): RawSource = input().asSource()

suspend fun PlatformFile.readBytes(): ByteArray = withContext(Dispatchers.IO) { input().use { it.readBytes() } }

suspend fun PlatformFile.readString(): String = readBytes().decodeToString()

suspend fun PlatformFile.write(bytes: ByteArray): Unit = withContext(Dispatchers.IO) { output().use { it.write(bytes) } }

suspend fun PlatformFile.writeString(text: String): Unit = write(text.encodeToByteArray())

private fun PlatformFile.input(): InputStream = file?.inputStream()
    ?: requireNotNull(FileKit.context.contentResolver.openInputStream(uri!!)) { "Cannot open $uri" }

private fun PlatformFile.output(): OutputStream = file?.let { it.parentFile?.mkdirs(); FileOutputStream(it) }
    ?: requireNotNull(FileKit.context.contentResolver.openOutputStream(uri!!)) { "Cannot write $uri" }

private fun PlatformFile.queryColumn(column: String): String? = uri?.let { u ->
    FileKit.context.contentResolver.query(u, arrayOf(column), null, null, null)?.use { c ->
        val i = c.getColumnIndex(column)
        if (c.moveToFirst() && i >= 0 && !c.isNull(i)) c.getString(i) else null
    }
}
