// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the self-update manifest GET /velsara-app.json and the package it points to (resumable with Range: bytes=N-).
package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.Serializable

/** Same fields as the client's AppUpdateInfo. */
@Serializable
data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val minVersionCode: Int,
    val apk: String,
    val size: Long,
    val sha256: String,
    val notesTk: String,
    val notesRu: String,
)

private val APK_TYPE = ContentType("application", "vnd.android.package-archive")

fun Route.updateRoutes(store: Store) {
    get("/velsara-app.json") {
        val u = store.update
        call.respond(
            AppUpdateInfo(u.versionCode, u.versionName, u.minVersionCode, u.apk, store.updateBytes.size.toLong(), store.updateSha256, u.notesTk, u.notesRu)
        )
    }

    get(store.update.apk) {
        val bytes = store.updateBytes
        call.response.header(HttpHeaders.AcceptRanges, "bytes")
        // Only "bytes=N-" and "bytes=N-M" are understood; any other Range is ignored (whole file, 200).
        val m = call.request.headers[HttpHeaders.Range]?.let { Regex("""bytes=(\d+)-(\d*)""").matchEntire(it.trim()) }
        if (m == null) return@get call.respondBytes(bytes, APK_TYPE)
        val from = m.groupValues[1].toLong()
        if (from >= bytes.size) {
            call.response.header(HttpHeaders.ContentRange, "bytes */${bytes.size}")
            return@get call.respondBytes(ByteArray(0), APK_TYPE, HttpStatusCode.RequestedRangeNotSatisfiable)
        }
        val to = minOf(m.groupValues[2].toLongOrNull() ?: Long.MAX_VALUE, bytes.size - 1L)
        if (to < from) return@get call.respondBytes(bytes, APK_TYPE)
        call.response.header(HttpHeaders.ContentRange, "bytes $from-$to/${bytes.size}")
        call.respondBytes(bytes.copyOfRange(from.toInt(), to.toInt() + 1), APK_TYPE, HttpStatusCode.PartialContent)
    }
}
