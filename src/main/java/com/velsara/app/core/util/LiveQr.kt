package com.velsara.app.core.util

/**
 * One step of a live QR feed: a code to render (or null to hide it), the seconds remaining
 * on the current code, and an optional error message.
 */
data class LiveQr(
    val code: String? = null,
    val secondsLeft: Int = 0,
    val error: String? = null,
)
