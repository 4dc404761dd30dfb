/*
 * Fetches a release APK into a cache folder, verifies it and hands it to the system installer.
 * init must run first, because dir, apk and install all read the stored application context.
 * download names the final file after the lowercased hash and resumes a "<hash>.apk.part" file
 * through fetch, which appends when the server honours a Range request. The part is renamed to the
 * final name only after its length, SHA-256, package name and version code all pass. install then
 * exposes that file to the installer through the app's FileProvider.
 */
package com.velsara.app.core.update

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Downloads a self-update into the private cache and decides whether an advertised version is actually newer. */
object AppUpdater {

    private const val RETRIES = 4

    /**
     * Holds the application context rather than the caller's, so an Activity passed to init is not
     * retained.
     */
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Throws IllegalStateException until init has been called.
     */
    internal val app: Context get() = checkNotNull(context)

    /** The installed build. */
    val versionName: String get() = installed()?.versionName ?: ""

    val versionCode: Int get() = installed()?.code() ?: 0

    /**
     * False before init and for debuggable builds.
     */
    val isSupported: Boolean
        get() = context?.let {
            (it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0
        } ?: false

    /**
     * Downloads the APK at [url] into the cache and verifies it against [info]'s size and hash,
     * and that it is a newer version of this app.
     */
    suspend fun download(url: String, info: AppUpdateInfo, onProgress: (Float) -> Unit): Unit =
        withContext(Dispatchers.IO) {
            val wanted = info.sha256.lowercase()
            val apk = apk(info)
            // A file named after the hash that still hashes to it has already been verified, so
            // nothing is fetched.
            if (apk.exists() && apk.sha256() == wanted) return@withContext

            val part = File(dir, "${apk.name}.part")
            dir.mkdirs()

            // Delete every other file in the cache, including older APKs, keeping only this
            // version's partial download.
            dir.listFiles().orEmpty().filter { it != part }.forEach { it.delete() }
            // An oversized part cannot be resumed, because its Range start would lie past the
            // expected end.
            if (part.length() > info.size) part.delete()

            // Resume the download until it is complete, giving up after RETRIES further attempts.
            var attempt = 0
            while (part.length() < info.size) {
                try {
                    fetch(url, part, info.size, onProgress)
                } catch (t: IOException) {
                    if (attempt >= RETRIES) throw t
                }
                // With RETRIES = 4, at most five fetches run: a failure on the fifth is rethrown,
                // and a fifth that returns short breaks out to the length check below.
                val moved = attempt++ < RETRIES
                if (moved) {
                    // Wait before retrying an incomplete download.
                    if (part.length() < info.size) delay(2_000)
                } else break
            }
            if (part.length() != info.size) throw IOException("The download was interrupted")
            if (part.sha256() != wanted) {
                part.delete()
                throw IOException("The APK does not match its description")
            }

            // This returns null when the file cannot be parsed as a package, which is rejected
            // like a foreign or older build.
            val downloaded = app.packageManager.getPackageArchiveInfo(part.path, 0)
            if (downloaded == null || downloaded.packageName != app.packageName ||
                downloaded.code() <= versionCode
            ) {
                part.delete()
                throw IOException("Not a newer version of this app")
            }
            if (!part.renameTo(apk)) throw IOException("Cannot save the APK")
        }

    internal suspend fun fetch(url: String, part: File, size: Long, onProgress: (Float) -> Unit) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Uncompressed, so byte counts match the APK size.
            connection.setRequestProperty("Accept-Encoding", "identity")

            val have = part.length()
            if (have > 0) connection.setRequestProperty("Range", "bytes=$have-")

            // Reading responseCode sends the request. A 206 means the Range was honoured; a 200
            // resends the whole body from the start.
            val resumed = connection.responseCode == HttpURLConnection.HTTP_PARTIAL
            if (connection.responseCode != HttpURLConnection.HTTP_OK && !resumed)
                throw IOException("HTTP ${connection.responseCode}")

            // A resumed download counts the bytes already on disk.
            var done = if (resumed) have else 0L
            var reported = -1
            connection.inputStream.use { input ->
                FileOutputStream(part, resumed).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // Checks for cancellation between reads so a cancelled coroutine stops
                        // writing promptly.
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        done += read
                        // An endless or bloated body must never fill the cache.
                        if (done > size) throw IOException("The APK is larger than described")
                        output.write(buffer, 0, read)
                        // Report progress only when the whole percent changes.
                        val percent = (done * 100 / size).toInt()
                        if (percent != reported) {
                            reported = percent
                            onProgress(percent / 100f)
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    fun install(info: AppUpdateInfo) {
        // The authority is the package name plus ".updates", which must match the authority
        // declared for the provider. The APK must already have been downloaded under this hash.
        val uri = FileProvider.getUriForFile(
            app, "${app.packageName}.updates", apk(info),
        )
        app.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }

    fun clear() {
        // Skipped before init, since dir would otherwise throw through app.
        if (context != null) dir.deleteRecursively()
    }

    private fun installed(): PackageInfo? {
        val context = context ?: return null
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }

    internal fun PackageInfo.code(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode.toInt() else versionCode

    internal val dir: File get() = File(app.cacheDir, "updates")

    internal fun apk(info: AppUpdateInfo) = File(dir, "${info.sha256.lowercase()}.apk")

    internal fun File.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Yields lowercase hex, two characters per byte, so it compares directly with the
        // lowercased expected hash.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

}
