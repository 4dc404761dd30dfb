/*
 * Copies a student's prepared SMS text to the clipboard and then shows a short confirmation
 * message; a null readySmsText copies an empty string, and the message still appears.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class CopySmsTextAction(
    private val clipboard: ClipboardManager,
    private val student: AbsenceStudentDto,
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(
            AnnotatedString(
                student.readySmsText.orEmpty()
            )
        )
        DzMessenger.show("Göçürildi")
    }
}
