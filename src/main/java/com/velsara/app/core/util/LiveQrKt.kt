@file:JvmName("LiveQrKt")

package com.velsara.app.core.util

import com.velsara.app.core.i18n.L
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

private const val REFRESH_SECONDS = 45

/** Hide the code once it has been shown this many seconds without a successful refresh. */
private const val HIDE_AFTER_SECONDS = 80

/** A failed fetch is retried after this many seconds, not on the standard cadence. */
private const val RETRY_SECONDS = 5

/**
 * Drives a self-refreshing QR surface: fetches a code, counts down once per second and fetches
 * again. The code is hidden after [HIDE_AFTER_SECONDS], and a failed fetch is retried after a
 * short backoff.
 */
suspend fun keepQrFresh(fetch: suspend () -> Result<String>, onChange: (LiveQr) -> Unit) {
    var elapsed = 0
    var code: String? = null
    onChange(LiveQr())
    // Ends only through cancellation, raised by delay or ensureActive.
    while (true) {
        val fetched = fetch()
        // Stop if the caller was cancelled while the fetch was running.
        currentCoroutineContext().ensureActive()
        val qrText = fetched.getOrNull()?.takeIf { it.isNotBlank() }
        val error = if (qrText != null) {
            code = qrText
            elapsed = 0
            null
        } else {
            fetched.exceptionOrNull()?.message?.takeIf { it.isNotBlank() } ?: L.networkError
        }
        // On failure the previous code stays visible alongside the error until hidden.
        val standard = if (qrText != null) REFRESH_SECONDS else RETRY_SECONDS
        for (remaining in standard downTo 1) {
            // elapsed resets only on success. After 45 seconds, seven failed 5-second retries
            // reach 80, and the code is hidden from then on.
            if (elapsed >= HIDE_AFTER_SECONDS) code = null
            onChange(LiveQr(code = code, secondsLeft = remaining, error = error))
            delay(1000)
            elapsed += 1
        }
    }
}
