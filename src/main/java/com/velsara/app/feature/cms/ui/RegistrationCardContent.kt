/*
 * Renders the body of one registration card inside a column. The top row shows the name and event,
 * an optional student badge, a status badge and a more-actions menu. Below it come an optional
 * clickable phone line and the date. Each handler is built from the item and from the states
 * passed in. Open and delete get their own MutableState holders, and mark-read gets the scope,
 * repository and load state, so the card keeps no state of its own.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.RegistrationItem
import com.velsara.app.feature.cms.data.RegistrationStatus
import com.velsara.app.feature.cms.data.RegistrationsResponse

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.RegistrationCardContent(
    item: RegistrationItem,
    openState: MutableState<RegistrationItem?>,
    delState: MutableState<RegistrationItem?>,
    onNavigate: (AppRoute) -> Unit,
    scope: CoroutineScope,
    repository: CmsRepository,
    state: LoadState<RegistrationsResponse>,
    uri: UriHandler,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            // Unread items get a leading dot and teal text, read ones are navy with no prefix, and
            // a null name shows a dash.
            Text(
                (if (!item.isRead) "● " else "") + (item.name ?: "—"),
                fontWeight = FontWeight.Bold,
                color = if (item.isRead) DzNavy else DzTeal,
            )
            // A null event title gives an empty line that still takes space under the name.
            Text(item.eventTitle ?: "", color = DzMuted, fontSize = 12.sp)
        }
        // The badge appears only when studentId is non-null, and its click handler is built from
        // that id and onNavigate.
        item.studentId?.let { sid ->
            val onStudentClick = RegistrationStudentDetailAction(sid, onNavigate)
            DzBadge(
                "st_$sid", BadgeColor.SUCCESS,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .clickable(onClick = onStudentClick),
            )
        }
        // Status is matched by exact string, so any other value falls to WARNING; for example,
        // "confirmed" in lower case gets WARNING while its label still comes from
        // RegistrationStatus.label.
        DzBadge(
            RegistrationStatus.label(item.status),
            when (item.status) {
                "Confirmed" -> BadgeColor.SUCCESS
                "Contacted" -> BadgeColor.INFO
                "Cancelled" -> BadgeColor.DANGER
                else -> BadgeColor.WARNING
            },
        )
        val onOpen = RegistrationOpenAction(item, openState)
        // The mark-read action is built only for unread items, and leaving it null keeps it out of
        // the menu below.
        val onMarkRead = if (!item.isRead) {
            RegistrationMarkReadAction(scope, repository, item, state)
        } else null
        val onDelete = RegistrationDeleteAction(item, delState)
        // Menu order is open, then mark-read when present, then the destructive delete.
        val actions = buildList {
            add(DzAction("Jikme-jik", Icons.Default.Visibility, onClick = onOpen))
            if (onMarkRead != null) add(DzAction("Okaldy diýip belle", Icons.Default.MarkEmailRead, onClick = onMarkRead))
            add(DzAction(L.delete, Icons.Default.Delete, destructive = true, onClick = onDelete))
        }
        DzMoreActionsButton(title = item.name, actions = actions)
    }
    // A null or blank phone such as "  " hides the whole line.
    item.phone?.takeIf { it.isNotBlank() }?.let { phone ->
        val onCall = remember(uri, phone) { CallPhoneAction(uri, phone) }
        Text(
            "📞 $phone",
            color = DzTeal, fontSize = 12.sp,
            modifier = Modifier.clickable(onClick = onCall),
        )
    }
    Text(item.date ?: "", color = DzMuted, fontSize = 11.sp)
}
