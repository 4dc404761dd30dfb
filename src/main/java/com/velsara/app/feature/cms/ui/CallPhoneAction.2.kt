package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler

/**
 * phone is appended after tel: as given; keyed on phone alone.
 */
@Composable
private fun CallPhoneAction(phone: String, uri: UriHandler): () -> Unit = remember(phone) { { uri.openUri("tel:" + phone) } }
