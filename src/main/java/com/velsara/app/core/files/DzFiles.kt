package com.velsara.app.core.files

import android.content.Context
import androidx.activity.ComponentActivity
import com.velsara.app.core.notify.DzNotifier
import com.velsara.app.core.update.AppUpdater
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.cacheDir
import io.github.vinceglb.filekit.div
import io.github.vinceglb.filekit.exists
import io.github.vinceglb.filekit.filesDir
import io.github.vinceglb.filekit.readString
import io.github.vinceglb.filekit.write
import io.github.vinceglb.filekit.writeString
import io.github.vinceglb.filekit.dialogs.init
import io.github.vinceglb.filekit.dialogs.openFileWithDefaultApplication
import io.github.vinceglb.filekit.dialogs.shareFile
import kotlin.text.Regex

/** File operations that are platform-dependent, exposed through one interface. */
object DzFiles {
    /**
     * Initializes FileKit, AppUpdater and DzNotifier with the given activity.
     */
    fun init(activity: ComponentActivity) {
        // Runs first so FileKit's dialog functions, used by open and share, are set up before
        // anything can call them.
        FileKit.init(activity)
        val context: Context = activity
        AppUpdater.init(context)
        DzNotifier.init(context)
    }

    /** Writes the DownloadedFile to app cache and returns the local file. */
    private suspend fun toCache(file: DownloadedFile): PlatformFile {
        // The same sanitized name maps to the same cache path, so a later file with that name
        // replaces the earlier copy.
        val target = FileKit.cacheDir / sanitize(file.fileName)
        target.write(file.bytes)
        return target
    }

    /**
     * Open via OS default app.
     * Falls back to share if opening fails.
     */
    suspend fun open(file: DownloadedFile) {
        val local = toCache(file)
        try {
            FileKit.openFileWithDefaultApplication(local)
        } catch (_: Exception) {
            FileKit.shareFile(local)
        }
    }

    /** Share via the native share sheet. */
    suspend fun share(file: DownloadedFile) {
        val local = toCache(file)
        FileKit.shareFile(local)
    }

    private fun sanitize(name: String): String {
        // Keeps the name one file under the cache dir, e.g. "a/b:c.pdf" becomes "a_b_c.pdf".
        val s = name.replace(Regex("[\\/:*?\"<>|]"), "_")
        // Empty or whitespace-only names fall back to "file".
        return s.ifBlank { "file" }
    }

    /** Reads a private app-storage text file. Null if missing or unreadable. */
    suspend fun readPrivateText(name: String): String? {
        return try {
            val f = FileKit.filesDir / name
            // Null covers both a missing file and a failed read, so callers can't tell them apart.
            if (f.exists()) f.readString() else null
        } catch (_: Exception) { null }
    }

    /** Writes a private app-storage text file. Errors are ignored. */
    suspend fun writePrivateText(name: String, text: String) {
        try {
            val f = FileKit.filesDir / name
            f.writeString(text)
        } catch (_: Exception) {}
    }
}
