/*
 * Stores the current ApiConfig.baseUrl under the same "server_url" key that the default reset
 * writes.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.network.ApiConfig

suspend fun saveServerUrl() {
    DzPrefs.set("server_url", ApiConfig.baseUrl)
}
