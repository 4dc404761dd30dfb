package com.velsara.app.feature.cms.ui

import androidx.compose.ui.platform.UriHandler

internal class CallPhoneAction(
    private val uriHandler: UriHandler,
    private val phone: String
) : () -> Unit {
    override fun invoke() {
        // The phone text is appended after tel: as is, without encoding.
        uriHandler.openUri("tel:$phone")
    }
}
