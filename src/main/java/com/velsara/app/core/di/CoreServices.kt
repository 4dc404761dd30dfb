/*
 * Lazily builds one shared cookie store, API client, notification helper and session repository,
 * each wired to the ones declared above it, so first touching session creates the whole chain
 * once. restoreSettings applies the stored server address and language to ApiConfig and L.
 */
package com.velsara.app.core.di

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.PersistentCookieStorage
import com.velsara.app.core.notify.ParentNotifications
import com.velsara.app.core.session.SessionRepository

object CoreServices {
    val cookieStorage: PersistentCookieStorage by lazy {
        PersistentCookieStorage()
    }

    val api: ApiClient by lazy {
        ApiClient(cookieStorage = cookieStorage)
    }

    val parentNotifications: ParentNotifications by lazy {
        ParentNotifications(api)
    }

    val session: SessionRepository by lazy {
        SessionRepository(api, parentNotifications = parentNotifications)
    }

    suspend fun restoreSettings() {
        // Trimming first means stray whitespace cannot defeat the blank check or the exact
        // test-address match.
        DzPrefs.get("server_url")?.trim()?.let { url ->
            when {
                url.isBlank() -> Unit
                // A stored test server address is replaced by the default server
                url == "https://test.app-server.example" -> {
                    ApiConfig.resetToDefault()
                    // Rewriting storage means later starts see this address and take the
                    // custom-URL branch instead.
                    DzPrefs.set("server_url", "https://app-server.example")
                }
                else -> ApiConfig.setCustomBaseUrl(url)
            }
        }
        // The language is restored whatever the URL outcome; no stored value keeps the current
        // one.
        DzPrefs.get("lang")?.let { L.setLanguage(it) }
    }
}
