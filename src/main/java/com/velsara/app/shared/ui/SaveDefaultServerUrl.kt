/*
 * Writes ApiConfig.DEFAULT_BASE_URL under the "server_url" key, replacing any saved address.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.network.ApiConfig

suspend fun saveDefaultServerUrl() {
    DzPrefs.set("server_url", ApiConfig.DEFAULT_BASE_URL)
}
