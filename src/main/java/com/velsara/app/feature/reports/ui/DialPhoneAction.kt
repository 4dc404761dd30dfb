/*
 * Opens a tel: URI for the given number through the Compose UriHandler.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.platform.UriHandler

private class DialPhoneAction(private val uriHandler: UriHandler) : (String) -> Unit {
    override fun invoke(it: String) {
        uriHandler.openUri("tel:$it")
    }
}
