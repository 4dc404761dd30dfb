package com.velsara.app.feature.cms.ui

import androidx.compose.ui.platform.UriHandler

internal class CallPhoneAction(
    private val uriHandler: UriHandler,
    private val phone: String,
) : Function0<Unit> {
    override fun invoke() {
        // Phone goes into the tel: URI unchanged, so it must already be dialable.
        uriHandler.openUri("tel:${phone}")
    }
}
