/*
 * Passes the given number unchanged to the UriHandler as a tel: URI.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.platform.UriHandler

private class DialPhoneFromCardAction(private val uriHandler: UriHandler) : (String) -> Unit {
    override fun invoke(it: String) {
        uriHandler.openUri("tel:$it")
    }
}
