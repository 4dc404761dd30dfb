/*
 * A click handler that can be used wherever a () -> Unit is expected. It copies one SMS message's
 * text to the clipboard and confirms the copy.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.sms.data.SmsItemDto

internal class CopyMessageAction(
    private val clipboard: ClipboardManager,
    private val s: SmsItemDto
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(s.message))
        DzMessenger.show("Göçürildi")
    }
}
