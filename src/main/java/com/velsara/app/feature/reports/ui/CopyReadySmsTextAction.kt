/*
 * Invoked as a no-argument callback, copies the student's ready SMS text to the clipboard, then
 * passes a fixed message to DzMessenger.show.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.AbsenceStudentDto

internal class CopyReadySmsTextAction(
    private val clipboard: ClipboardManager,
    private val s: AbsenceStudentDto
) : () -> Unit {
    override fun invoke() {
        // A null readySmsText copies an empty string.
        clipboard.setText(AnnotatedString(s.readySmsText ?: ""))
        DzMessenger.show("Gö\u00e7ürildi")
    }
}
