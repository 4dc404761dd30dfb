/*
 * Turns a phone number into a click callback that asks the platform URI handler to open a tel:
 * URI.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler

internal class CallPhoneAction(
    private val uriHandler: UriHandler,
    private val phone: String
) : () -> Unit {
    override fun invoke() {
        uriHandler.openUri("tel:$phone")
    }
}

/**
 * Keyed only on phone, so a new handler alone keeps the earlier lambda.
 */
@Composable
private fun CallPhoneAction(phone: String, uri: UriHandler): () -> Unit = remember(phone) { { uri.openUri("tel:" + phone) } }
