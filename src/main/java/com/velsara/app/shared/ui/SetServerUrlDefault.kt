/*
 * Writes a fixed default server address to the "server_url" preference.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs

private suspend fun setServerUrlDefault() { DzPrefs.set("server_url", "https://server.example") }
