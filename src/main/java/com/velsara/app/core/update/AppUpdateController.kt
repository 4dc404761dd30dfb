package com.velsara.app.core.update

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json

/**
 * Checks for a published update, downloads it and installs it through [AppUpdater]. Automatic
 * checks are a no-op where [AppUpdater.isSupported] is false.
 */
class AppUpdateController(private val api: ApiClient) {
    private val _state = MutableStateFlow<AppUpdateState>(AppUpdateState.None)
    val state: StateFlow<AppUpdateState> = _state.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        // 6 h = 21,600,000 ms.
        private const val CHECK_EVERY_MS = 6L * 60 * 60 * 1000
        // 24 h = 86,400,000 ms.
        private const val SNOOZE_MS = 24L * 60 * 60 * 1000
        private const val SNOOZE_KEY = "update_later"

        /** True if [info] is a publish this build should move to. */
        fun isNewer(info: AppUpdateInfo, installed: Int): Boolean = info.versionCode > installed

        /**
         * True if the user cannot skip [info]: newer than this build, and this build is older than
         * both [AppUpdateInfo.minVersionCode] and [AppUpdateInfo.versionCode].
         */
        fun isMandatory(info: AppUpdateInfo, installed: Int): Boolean =
            isNewer(info, installed) &&
                installed < minOf(info.minVersionCode, info.versionCode)

        /**
         * Parses the manifest, returning null for one the update can never act on: no positive
         * version, an apk path that is not absolute, a malformed SHA-256 or no size.
         */
        fun parse(json: Json, text: String): AppUpdateInfo? {
            val info = json.decodeFromString(AppUpdateInfo.serializer(), text)
            if (
                info.versionCode <= 0 ||
                !info.apk.startsWith("/") ||
                info.sha256.length != 64 ||
                info.size <= 0
            ) return null
            return info
        }

        /** Where the manifest lives, resolved through [ApiConfig.resolveUrl]. */
        const val INFO_PATH = "/velsara-app.json"
    }

    /**
     * Checks at most every [CHECK_EVERY_MS]. An optional update the user put off with [later] is
     * not offered again until [SNOOZE_MS] have passed.
     */
    suspend fun checkAutomatically() {
        if (!AppUpdater.isSupported || _state.value != AppUpdateState.None) return
        val now = Clock.System.now().toEpochMilliseconds()
        // lastCheck starts at 0 and lives only in memory, so the first call after the controller
        // is created always fetches.
        if (now - lastCheck < CHECK_EVERY_MS) return

        val info = fetch() ?: return
        // Set only after a fetch succeeds, so a failed fetch is retried on the next call instead
        // of waiting out the interval.
        lastCheck = now
        offer(info, skipOptional = isSnoozed(info, now))
    }

    /** Checks now and reports what happened. For the explicit "check for updates" action. */
    suspend fun checkNow(): AppUpdateCheck {
        val info = fetch() ?: return AppUpdateCheck.Failed
        return if (offer(info, skipOptional = false)) {
            AppUpdateCheck.Available
        } else {
            AppUpdateCheck.UpToDate
        }
    }

    private var lastCheck = 0L

    /** Whether [info] is this device's update. Advances state only when it should actually show. */
    private fun offer(info: AppUpdateInfo, skipOptional: Boolean): Boolean {
        val installed = AppUpdater.versionCode
        if (!isNewer(info, installed)) {
            // Nothing newer to offer; clears whatever the updater still holds.
            AppUpdater.clear()
            return false
        }
        val mandatory = isMandatory(info, installed)
        // Never cuts off an update mid-download, and never buries one the user cannot skip.
        if (skipOptional && !mandatory) return true
        // Moves only from None, so a check arriving while an offer or download is showing leaves
        // that state as it is.
        _state.compareAndSet(AppUpdateState.None, AppUpdateState.Available(info, mandatory))
        return true
    }

    /** Whether the user asked, less than [SNOOZE_MS] before [now], to hear nothing more about this release. */
    private suspend fun isSnoozed(info: AppUpdateInfo, now: Long): Boolean {
        // Stored as "versionCode:epochMillis", e.g. "42:<ms>"; a snooze covers only that version,
        // so a newer publish is offered at once.
        val parts = DzPrefs.get(SNOOZE_KEY)?.split(':') ?: return false
        if (parts.size != 2 || parts[0] != info.versionCode.toString()) return false
        // An unreadable time becomes 0, which lies far more than SNOOZE_MS in the past and so
        // reads as expired.
        val snoozedAt = parts[1].toLongOrNull() ?: 0L
        // A snooze time after now, left by a clock moved back, gives a negative gap and counts as
        // not snoozed rather than muting the release indefinitely.
        return now - snoozedAt in 0 until SNOOZE_MS
    }

    /** The user's "later" - leaves the app as it was. Ignored for a mandatory update, which they cannot skip. */
    fun later() {
        val (info, mandatory) = when (val offered = _state.value) {
            is AppUpdateState.Available -> offered.info to offered.mandatory
            is AppUpdateState.Ready -> offered.info to offered.mandatory
            else -> return
        }
        if (mandatory) return
        _state.value = AppUpdateState.None
        // Launched because later() is not suspending; state is cleared first, so the prompt closes
        // without waiting for the write.
        scope.launch { DzPrefs.set(SNOOZE_KEY, "${info.versionCode}:${Clock.System.now().toEpochMilliseconds()}") }
    }

    fun download() {
        val offered = _state.value as? AppUpdateState.Available ?: return
        // Leaving Available before the coroutine starts makes a second tap return at the cast
        // above.
        _state.value = AppUpdateState.Downloading(offered.info, offered.mandatory, 0f)
        scope.launch {
            try {
                AppUpdater.download(
                    ApiConfig.resolveUrl(offered.info.apk), offered.info,
                ) { progress ->
                    _state.value = AppUpdateState.Downloading(offered.info, offered.mandatory, progress)
                }
                _state.value = AppUpdateState.Ready(offered.info, offered.mandatory)
                // State is Ready by now, so the cast in install() succeeds.
                install()
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope stops the coroutine instead of being reported
                // as a failed download.
                throw e
            } catch (_: Exception) {
                // Offered again, marked as failed, so the user can retry.
                _state.value = AppUpdateState.Available(offered.info, offered.mandatory, failed = true)
            }
        }
    }

    fun install() {
        val ready = _state.value as? AppUpdateState.Ready ?: return
        try {
            AppUpdater.install(ready.info)
        } catch (_: Exception) {
            // Offered again, marked as failed, so the user can retry.
            _state.value = AppUpdateState.Available(ready.info, ready.mandatory, failed = true)
        }
    }

    private suspend fun fetch(): AppUpdateInfo? = try {
        val resp = api.client.get(ApiConfig.resolveUrl(INFO_PATH)) {
            // Asks caches to revalidate so a freshly published manifest is seen.
            header(HttpHeaders.CacheControl, "no-cache")
        }
        // Only a successful JSON response is read as a manifest.
        when {
            !resp.status.isSuccess() -> null
            // A missing Content-Type counts as not JSON.
            resp.contentType()?.match(ContentType.Application.Json) != true -> null
            else -> parse(api.json, resp.bodyAsText())
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        // Any failure to fetch or parse reads as no update information.
        null
    }
}
