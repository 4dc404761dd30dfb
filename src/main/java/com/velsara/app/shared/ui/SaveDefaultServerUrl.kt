package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs

/**
 * Overwrites the same "server_url" key that saveServerUrl writes, resetting it.
 */
suspend fun saveDefaultServerUrl() {
    DzPrefs.set("server_url", "https://server.example")
}
