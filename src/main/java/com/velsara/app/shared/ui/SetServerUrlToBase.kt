/*
 * Copies ApiConfig's current baseUrl into the stored "server_url" preference.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.network.ApiConfig

private suspend fun setServerUrlToBase() { DzPrefs.set("server_url", ApiConfig.baseUrl) }
