package com.velsara.app.feature.parent.ui

import androidx.compose.ui.platform.UriHandler

/** Opens a `tel:` URI for the given phone number. */
internal class DialPhoneAction(private val uriHandler: UriHandler) : (String) -> Unit {
    override fun invoke(phone: String) {
        // The number is placed after the tel: scheme as given, without encoding.
        uriHandler.openUri("tel:$phone")
    }
}
