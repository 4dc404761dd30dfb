/*
 * Renders one user of an admin user list as a card: a header row with the name, a status badge and
 * an overflow menu, then the email, the job, the team placement and the role badges. DzUserRow
 * wraps the content in DzCard and passes the card's tap handler on as the roles action, so tapping
 * the card and choosing the first menu item call the same function. Every change goes through the
 * caller's handlers, and the composables only read AdminUserItem fields. Role badge colours come
 * from roleColor by exact name match.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.users.data.AdminUserItem

/**
 * One user in the admin list: a card that opens the roles sheet on tap, with the menu actions of
 * [UserCardContent]. The team toggle is offered only when [onTeamsClick] is given.
 */
@Composable
fun DzUserRow(
    user: AdminUserItem,
    onClick: () -> Unit,
    onEditClick: () -> Unit,
    onBlockClick: () -> Unit,
    onTeamOrderClick: () -> Unit,
    onTeamsClick: (() -> Unit)? = null,
) = DzCard(onClick = onClick) { UserCardContent(user, onClick, onEditClick, onTeamsClick, onTeamOrderClick, onBlockClick) }

/**
 * Extends ColumnScope so the caller's Column lays these rows out. The caller owns the state the
 * menu actions change: each action only calls its handler.
 */
@Composable
private fun ColumnScope.UserCardContent(
    user: AdminUserItem,
    onRolesClick: () -> Unit,
    onEditClick: () -> Unit,
    onTeamsClick: (() -> Unit)?,
    onTeamOrderClick: () -> Unit,
    onBlockClick: () -> Unit
) {
    Row {
        // weight(1f) gives the name column the width left after the badge and the menu button,
        // which pushes those two to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(user.userName, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = DzNavy)
            // The second line appears only when it adds something: a null or blank full name, or
            // one equal to userName, is skipped, so userName "aman" with fullname "aman" shows a
            // single line.
            if (!user.fullname.isNullOrBlank() && user.fullname != user.userName) {
                Text(user.fullname, color = DzMuted, fontSize = 12.sp)
            }
        }
        // Text and colour both follow isBlocked, so a blocked user always gets DANGER and an
        // active one SUCCESS.
        DzBadge(
            text = if (user.isBlocked) "Bloklanan" else "Işjeň",
            color = if (user.isBlocked) BadgeColor.DANGER else BadgeColor.SUCCESS
        )
        DzMoreActionsButton(
            subjectName = user.userName,
            actions = buildList {
                // The order of the add calls is the menu order: roles, edit, the optional team
                // toggle, team order, then block or unblock.
                add(
                    DzAction(
                        label = "Hukuklary sazla",
                        icon = Icons.Default.Key,
                        onClick = onRolesClick
                    )
                )
                add(
                    DzAction(
                        label = "Üýtget",
                        icon = Icons.Default.Edit,
                        onClick = onEditClick
                    )
                )
                // With a null onTeamsClick, which is DzUserRow's default, the menu has four
                // actions instead of five. The label flips on showOnTeams, so one handler serves
                // both adding and removing.
                if (onTeamsClick != null) add(
                    DzAction(
                        label = if (user.showOnTeams) "Komandadan aýyr" else "Komanda goş",
                        icon = Icons.Default.Groups,
                        onClick = onTeamsClick
                    )
                )
                // The label carries the current teamOrder even when the user is not on a team,
                // e.g. teamOrder 3 ends the label with "(3)".
                add(
                    DzAction(
                        label = "Komanda tertibi (${user.teamOrder})",
                        icon = Icons.Default.FormatListNumbered,
                        onClick = onTeamOrderClick
                    )
                )
                // One handler serves both states, and only the branch shown for an unblocked user
                // is marked destructive.
                add(
                    if (user.isBlocked) {
                        DzAction(
                            label = "Aç",
                            icon = Icons.Default.LockOpen,
                            onClick = onBlockClick
                        )
                    } else {
                        DzAction(
                            label = "Blokla",
                            icon = Icons.Default.Block,
                            destructive = true,
                            onClick = onBlockClick
                        )
                    }
                )
            }
        )
    }
    Spacer(Modifier.height(4.dp))
    Text(user.email, color = DzNavy, fontSize = 13.sp)
    Row {
        Text("Wezipesi: ", color = DzMuted, fontSize = 12.sp)
        // A null or blank job shows a dash, so the value is never empty.
        Text(
            text = user.job?.takeIf { it.isNotBlank() } ?: "—",
            color = DzNavy,
            fontSize = 12.sp
        )
        if (user.showOnTeams) {
            // The weighted spacer pushes the chip to the right edge. It is added only when
            // showOnTeams is true, so users off the team get no chip.
            Spacer(Modifier.weight(1f))
            DzChip(text = "Komandada #${user.teamOrder}", DzTeal)
        }
    }
    // With no roles, both the heading and the badge row are left out, so no empty heading appears.
    if (user.roles.isNotEmpty()) {
        Text("Hukuklar", color = DzMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
        DzFlowRow {
            user.roles.forEach { role ->
                // One badge per role name; the colour comes from the role.
                DzBadge(text = role, color = roleColor(role))
            }
        }
    }
}

/** The seed's built-in roles each get their own colour; a role made by an admin is secondary. */
private fun roleColor(role: String): BadgeColor = when (role) {
    "Admin" -> BadgeColor.DANGER
    "Teacher" -> BadgeColor.INFO
    "Reception" -> BadgeColor.WARNING
    else -> BadgeColor.SECONDARY
}
