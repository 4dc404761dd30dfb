/*
 * Draws one feedback entry as a card: a header row with sender and date, a read or unread badge,
 * an actions menu, a three-line message preview and an optional dialable phone line. Tapping the
 * card and choosing the menu's open action both write the item into the shared open state. Delete
 * only records the item in the pending-delete state and does not call the repository here.
 * FeedbackItemContent returns a lambda that a lazy list calls with an index, which it resolves
 * against the given items list.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.FeedbackItem
import com.velsara.app.feature.cms.data.FeedbackResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Runs inside the caller's column, so the header row, preview and phone line stack vertically.
 * Scope, repository and state are used only to build the mark-read action.
 */
@Composable
internal fun ColumnScope.FeedbackCardContent(
    item: FeedbackItem,
    scope: CoroutineScope,
    repository: CmsRepository,
    state: LoadState<FeedbackResponse>,
    open: MutableState<FeedbackItem?>,
    pendingDelete: MutableState<FeedbackItem?>,
    uriHandler: UriHandler,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the name and date the remaining width, which keeps the badge and menu at
        // the right edge.
        Column(Modifier.weight(1f)) {
            // A missing name shows a dash and a missing date shows empty text.
            Text(item.fullName ?: "—", color = DzNavy, fontWeight = FontWeight.Bold)
            Text(item.date ?: "", color = DzMuted, fontSize = 11.sp)
        }
        // Unread items get the warning-colored label and read items the neutral one.
        DzBadge(
            if (item.isRead) "Okalan" else "Täze",
            if (item.isRead) BadgeColor.NEUTRAL else BadgeColor.WARNING,
        )
        // listOfNotNull drops the mark-read entry once the item is read, so read items offer two
        // actions and unread items offer three.
        DzMoreActionsButton(
            title = item.fullName,
            actions = listOfNotNull(
                DzAction(
                    label = "Aç",
                    icon = Icons.Default.Visibility,
                    onClick = { open.value = item },
                ),
                if (!item.isRead) DzAction(
                    label = "Okaldy diýip belle",
                    icon = Icons.Default.MarkEmailRead,
                    onClick = MarkFeedbackReadAction(scope, repository, item, state),
                ) else null,
                DzAction(
                    label = L.delete,
                    icon = Icons.Default.Delete,
                    onClick = { pendingDelete.value = item },
                    destructive = true,
                ),
            ),
        )
    }
    // Message preview
    Text(
        text = item.message ?: "",
        color = DzNavy,
        fontSize = 13.sp,
        maxLines = 3,
        modifier = Modifier.padding(vertical = 4.dp),
    )
    // The phone line appears only when a phone value exists and is not blank.
    item.phone?.takeIf { it.isNotBlank() }?.let { phone ->
        // Tapping the phone number opens it through the URI handler.
        Text(
            "📞 $phone",
            color = DzTeal,
            fontSize = 12.sp,
            modifier = Modifier.clickable {
                // Every character other than digits and plus is removed before the tel URI is
                // built, so "+993 (12) 34-56" becomes tel:+993123456.
                uriHandler.openUri("tel:${phone.filter { it.isDigit() || it == '+' }}")
            },
        )
    }
}

/**
 * The index must be within items, because items[index] throws otherwise. remember, keyed on the
 * item, keeps the same click lambda across recompositions until the item at that index changes.
 */
@Composable
internal fun FeedbackItemContent(
    items: List<FeedbackItem>,
    openState: MutableState<FeedbackItem?>,
    coroutineScope: CoroutineScope,
    repository: CmsRepository,
    st: LoadState<FeedbackResponse>,
    deleteState: MutableState<FeedbackItem?>,
    uri: UriHandler,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val f = items[index]
        DzCard(
            onClick = remember(f) { { openState.value = f } },
        ) {
            // openState is passed as the open state, so tapping the card and choosing the menu's
            // open action have the same effect.
            FeedbackCardContent(f, coroutineScope, repository, st, openState, deleteState, uri)
        }
    }
