/*
 * Opens a tel: URI for the given phone string through the supplied UriHandler.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.ui.platform.UriHandler

class PhoneDialer(private val uriHandler: UriHandler) : (String) -> Unit {
    override fun invoke(phone: String) {
        uriHandler.openUri("tel:$phone")
    }
}
