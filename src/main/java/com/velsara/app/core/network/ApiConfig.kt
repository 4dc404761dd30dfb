/*
 * Keeps one shared base URL, set by setCustomBaseUrl or resetToDefault, which resolveUrl puts in
 * front of relative paths.
 */
package com.velsara.app.core.network

object ApiConfig {
    const val DEFAULT_BASE_URL = "https://app.example"

    var baseUrl: String = DEFAULT_BASE_URL
        private set

    var isDebug: Boolean = false

    fun setCustomBaseUrl(url: String) {
        val normalized = url.trimEnd('/')
        // Input such as "///" trims to blank and falls back to the default.
        baseUrl = if (normalized.isNotBlank()) normalized else DEFAULT_BASE_URL
    }

    fun resetToDefault() {
        baseUrl = DEFAULT_BASE_URL
    }

    fun resolveUrl(path: String): String {
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        val p = if (path.startsWith("/")) path else "/$path"
        return "${baseUrl}${p}"
    }
}
