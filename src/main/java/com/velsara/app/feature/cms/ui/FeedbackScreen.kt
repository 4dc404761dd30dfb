/*
 * Lists messages from the site's contact form, starting on the unread ones, with a chip to show
 * all. Like the other CMS lists, the unread flag is read in the loader, so each chip change sets
 * it and then reloads. Rows set the open and del states. open shows a dialog with the message
 * details, a mark-read button for unread messages and a call button when a phone number is
 * present. del shows a delete confirmation.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.FeedbackItem
import com.velsara.app.feature.cms.data.FeedbackResponse
import kotlinx.coroutines.launch

/** Messages from the site's contact form, the unread ones or all: open, call, mark read, delete. */
@Composable
fun FeedbackScreen(repository: CmsRepository, onBack: () -> Unit) {
    // true means unread only, the filter the screen opens with.
    val unread = remember { mutableStateOf(true) }
    val st = remember { LoadState(FeedbackResponse()) }
    st.LoadWith { repository.getFeedback(unread.value) }
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    val open = remember { mutableStateOf<FeedbackItem?>(null) }
    val del = remember { mutableStateOf<FeedbackItem?>(null) }

    Column {
        DzTopBar(L.feedback, onBack = onBack)
        // true is listed first so the unread chip leads the row, matching the starting filter;
        // both labels use counts from the last response.
        DzFilterChips(
            options = listOf(true, false),
            selected = unread.value,
            onSelect = { unread.value = it; st.reload() },
            label = { if (it) "Okalmadyk (${st.data.unreadCount})" else "Ählisi (${st.data.allCount})" },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        LoadableScreen(st) { data ->
            items(data.items.size) { i -> FeedbackItemContent(data.items, open, scope, repository, st, del, uri)(this, i) }
        }
    }
    // Details that are null are left out, and the rest are separated by blank lines. The mark-read
    // button exists only for unread messages and closes the dialog before the action runs. A blank
    // or missing phone gives no call button; otherwise CallPhoneAction builds the click handler
    // from the URI handler and the number.
    open.value?.let { f ->
        AlertDialog(
            onDismissRequest = { open.value = null },
            title = { Text(f.fullName ?: "—", color = DzNavy) },
            text = { Text(listOfNotNull(f.message, f.email, f.phone, f.date).joinToString("\n\n"), color = DzNavy) },
            confirmButton = {
                if (!f.isRead) TextButton(onClick = { open.value = null; MarkFeedbackReadAction(scope, repository, f, st)() }) { Text("Okaldy diýip belle") }
            },
            dismissButton = {
                f.phone?.takeIf { it.isNotBlank() }?.let { phone -> TextButton(onClick = CallPhoneAction(uri, phone)) { Text("Jaň et") } }
            },
        )
    }
    del.value?.let { f ->
        DzConfirmDialog(
            title = L.delete,
            message = f.fullName ?: "",
            onConfirm = { del.value = null; scope.launch { deleteFeedbackToast(repository, f, st) } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}
