/*
 * Opens a tel: URI built from the given phone number through Compose's UriHandler.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.ui.platform.UriHandler

internal class DialPhone(
    private val uriHandler: UriHandler,
) : (String) -> Unit {
    override fun invoke(phone: String) {
        uriHandler.openUri("tel:$phone")
    }
}
