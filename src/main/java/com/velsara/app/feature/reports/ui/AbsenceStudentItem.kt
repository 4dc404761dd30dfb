/*
 * Renders one row of the absent students list by taking items[index] and passing it to AbsenceCard
 * with a total-absences badge and action callbacks. SMS and history taps do not act here; they
 * write the item into smsTarget or historyTarget, shared state the caller reads. Each callback is
 * remembered and keyed on the item or handler it captures, so it is rebuilt when that input
 * changes.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import com.velsara.app.feature.reports.data.AbsenceStudentDto

/**
 * Gatnaşmadyk okuwçylar listiniň item composable-y.
 * Hereketleriň hemmesi remember bilen saklanýar.
 */
@Composable
internal fun LazyItemScope.AbsenceStudentItem(
    items: List<AbsenceStudentDto>,
    index: Int,
    canSms: Boolean,
    uriHandler: UriHandler,
    clipboardManager: ClipboardManager,
    onNavigate: (Long) -> Unit,
    smsTarget: MutableState<AbsenceStudentDto?>,
    historyTarget: MutableState<AbsenceStudentDto?>,
) {
    // The index must be inside items, or this lookup throws IndexOutOfBoundsException.
    val item = items[index]
    val parts = "Jemi gatnaşmadyk: ${item.totalAbsences} gezek"
    AbsenceCard(
        dto = item,
        badge = parts,
        canSms = canSms,
        onCall = remember(uriHandler) {
            { link: String -> uriHandler.openUri(link) }
        },
        onSms = remember(item) { { smsTarget.value = item } },
        onHistory = remember(item) { { historyTarget.value = item } },
        onCopy = remember(clipboardManager, item) {
            {
                // Blank or null class and phone fields are left out; for example, with no class
                // name, 3 absences and no phones, the text is just the "Okuwçy" and "Jemi
                // gatnaşmadyk: 3 gezek" lines.
                val text = buildString {
                    val h = item.className
                    if (!h.isNullOrBlank()) append("Synp: ").append(h).append('\n')
                    append("Okuwçy: ").append(item.studentName)
                    append('\n').append("Jemi gatnaşmadyk: ").append(item.totalAbsences).append(" gezek")
                    if (!item.phone.isNullOrBlank()) {
                        append('\n').append("Telefon: ").append(item.phone)
                    }
                    if (!item.parentPhone.isNullOrBlank()) {
                        append('\n').append("Ene telefon: ").append(item.parentPhone)
                    }
                }
                // Replaces whatever text the clipboard held before.
                clipboardManager.setText(AnnotatedString(text))
            }
        },
        onOpen = remember(onNavigate, item) { { onNavigate(item.studentId.toLong()) } },
    )
}
