/*
 * Builds the "More" screen from the session's role checks and live counters, then draws it as
 * stacked section cards. The menu is built as an ordered list of title-to-entries pairs. Reception
 * users get one fixed group. Everyone else gets one group for each right they hold, plus a
 * dashboard group they always get. Settings is added last in both branches. Rendering walks those
 * pairs in order, skips empty ones, and draws each entry as a row with a tinted icon, a title, a
 * badge when its count is positive, and a trailing arrow.
 */
package com.velsara.app.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.House
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Toll
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzBlue
import com.velsara.app.core.ui.theme.DzGreen
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.reports.ui.reportEntriesFor

// The "More" hub: menu entries grouped into section cards with icon +
// label + chevron tiles, gated by the user's rights.
@Composable
fun MoreMenuScreen(
    sessionRepo: SessionRepository,
    onNavigate: (AppRoute) -> Unit,
) {
    // Collecting the counters as state means each new value recomposes the screen. That rebuilds
    // menuGroups, so the avatar and CMS badges always show the latest numbers.
    val counters by sessionRepo.counters.collectAsState()
    val uriHandler = LocalUriHandler.current
    // The key is the constant Unit, so the refresh runs once when the screen enters composition,
    // not on every recomposition. Until it finishes, the badges show whatever value the counters
    // flow already holds.
    LaunchedEffect(Unit) { sessionRepo.refreshCounters() }

    // Both role flags are read again on each recomposition rather than remembered, so the menu
    // follows the session's current answers.
    val admin = sessionRepo.isAdmin()
    val isReception = sessionRepo.isReception()

    // The list is rebuilt on every recomposition. The order of the add calls is exactly the order
    // of the sections on screen.
    val menuGroups = buildList {
        // The reception branch makes no rights checks. Its entries replace every right-gated group
        // below, and only the trailing Settings group is shared with other users.
        if (isReception) {
            // Reception staff get a single flat menu.
            add(
                L.menuMain to listOf(
                    MenuEntry(L.parentsManage, Icons.Filled.FamilyRestroom, DzTeal) { onNavigate(AppRoute.ParentsManage) },
                    MenuEntry(L.birthdays, Icons.Filled.Cake, DzOrange) { onNavigate(AppRoute.Birthday) },
                    MenuEntry("Garaşylýanlar sanawy", Icons.Filled.HourglassTop, DzBlue) { onNavigate(AppRoute.WaitingList) },
                    MenuEntry("Stop list", Icons.Filled.Block, DzRed) { onNavigate(AppRoute.StopList) },
                    MenuEntry(L.avatarRequests, Icons.Filled.PhotoCamera, DzOrange, counters.pendingAvatars) { onNavigate(AppRoute.AvatarRequests) },
                    MenuEntry(L.dailyInvoicesReport, Icons.Filled.Receipt, DzTeal) { onNavigate(AppRoute.DailyInvoicesReport) },
                    MenuEntry(L.unpaidStudentsReport, Icons.Filled.Receipt, DzRed) { onNavigate(AppRoute.UnpaidStudentsReport) },
                    MenuEntry(L.smsCenter, Icons.Filled.Sms, DzTeal) { onNavigate(AppRoute.SmsCenter) },
                ),
            )
        } else {
            // Students
            if (sessionRepo.can("StudentsView")) {
                // The list is mutable so the avatar-requests entry can be appended. It is then
                // copied with toList before being added as a group.
                val studentEntries = mutableListOf(
                    MenuEntry(L.parentsManage, Icons.Filled.FamilyRestroom, DzTeal) { onNavigate(AppRoute.ParentsManage) },
                    MenuEntry("Garaşylýanlar sanawy", Icons.Filled.HourglassTop, DzBlue) { onNavigate(AppRoute.WaitingList) },
                    MenuEntry("Stop list", Icons.Filled.Block, DzRed) { onNavigate(AppRoute.StopList) },
                )
                // This check sits inside the StudentsView check, so the avatar entry needs both
                // rights. A user with StudentsManage alone gets no students section at all.
                if (sessionRepo.can("StudentsManage")) {
                    studentEntries += MenuEntry(L.avatarRequests, Icons.Filled.PhotoCamera, DzOrange, counters.pendingAvatars) { onNavigate(AppRoute.AvatarRequests) }
                }
                add(L.students to studentEntries.toList())
            }

            // Academic
            if (sessionRepo.can("ReferenceView")) {
                add(
                    L.menuAcademic to listOf(
                        MenuEntry(L.stages, Icons.Filled.CalendarMonth, DzBlue) { onNavigate(AppRoute.Stages) },
                        MenuEntry(L.shifts, Icons.Filled.Schedule, DzBlue) { onNavigate(AppRoute.Shifts) },
                        MenuEntry(L.branches, Icons.Filled.Business, DzBlue) { onNavigate(AppRoute.Branches) },
                        MenuEntry(L.rooms, Icons.Filled.House, DzBlue) { onNavigate(AppRoute.Rooms) },
                        MenuEntry(L.categories, Icons.AutoMirrored.Filled.Label, DzBlue) { onNavigate(AppRoute.Categories) },
                        MenuEntry(L.subjects, Icons.AutoMirrored.Filled.MenuBook, DzBlue) { onNavigate(AppRoute.Subjects) },
                        MenuEntry(L.relatives, Icons.Filled.People, DzBlue) { onNavigate(AppRoute.Relatives) },
                    ),
                )
            }

            // Administration
            if (sessionRepo.can("UsersManage")) {
                add(
                    L.administration to listOf(
                        MenuEntry(L.users, Icons.Filled.Person, DzNavy) { onNavigate(AppRoute.Users) },
                        MenuEntry(L.roles, Icons.Filled.Key, DzNavy) { onNavigate(AppRoute.Roles) },
                        MenuEntry(L.ascImport, Icons.Filled.Upload, DzNavy) { onNavigate(AppRoute.Timetable(true)) },
                    ),
                )
            }

            // DCoin; admins also get a link to the vending admin site.
            if (sessionRepo.can("DcoinView", "DcoinAllocate")) {
                // The list starts with the management entry, so this group is never empty once the
                // rights check passes.
                val dcoinEntries = mutableListOf(
                    MenuEntry(L.dcoinManage, Icons.Filled.Toll, DzOrange) { onNavigate(AppRoute.Dcoin) },
                )
                // The admin-only link is nested inside the DCoin rights check. An admin without
                // those rights sees neither entry.
                if (admin) {
                    dcoinEntries.add(
                        MenuEntry(L.vendingAdmin, Icons.Filled.ShoppingCart, DzOrange) {
                            // This entry opens an external URI through the platform URI handler
                            // instead of calling onNavigate.
                            uriHandler.openUri("https://vending.example/admin")
                        }
                    )
                }
                add(L.dcoin to dcoinEntries.toList())
            }

            // CMS; the badge sums the unread registrations, pending comments and feedback.
            if (sessionRepo.can("SiteContent")) {
                // Example: 2 unread event registrations, 1 unread camp registration, 0 pending
                // comments and 3 unread feedback give a badge of 6. If all four are 0, MenuItemRow
                // shows no badge.
                val cmsBadge =
                    counters.unreadEventRegs + counters.unreadCampRegs + counters.pendingComments + counters.unreadFeedback
                // The section title and its hub entry use the same label. Only the hub entry
                // carries the combined badge.
                add(
                    L.cmsMenu to listOf(
                        MenuEntry(L.cmsMenu, Icons.Filled.Explore, DzRed, cmsBadge) { onNavigate(AppRoute.CmsHub) },
                        MenuEntry(L.openSite, Icons.Filled.OpenInBrowser, DzRed) { uriHandler.openUri(ApiConfig.resolveUrl("/welcome")) },
                    ),
                )
            }

            // Finance (invoices + prices) gated by invoice rights
            if (sessionRepo.can("InvoicesView")) {
                // Both finance entries appear together under the single InvoicesView check. There
                // is no separate check for prices.
                add(
                    L.finance to listOf(
                        MenuEntry(L.invoices, Icons.Filled.Receipt, DzTeal) { onNavigate(AppRoute.Invoices) },
                        MenuEntry(L.prices, Icons.Filled.PriceChange, DzOrange) { onNavigate(AppRoute.Prices) },
                    ),
                )
            }

            // Reports, rights-gated
            if (sessionRepo.can("InvoicesView", "AcademicReports")) {
                // Each item from reportEntriesFor is destructured into a title, an icon and a
                // route, then turned into a navy entry that navigates to that route. If the result
                // is empty, the group is still added but later skipped by the empty check when
                // rendering.
                add(L.reports to reportEntriesFor(sessionRepo).map { (t, i, r) ->
                    MenuEntry(t, i, DzNavy) { onNavigate(r) }
                })
            }

            // Dashboard tools
            val dashboardEntries = mutableListOf(
                MenuEntry(L.birthdays, Icons.Filled.Cake, DzOrange) { onNavigate(AppRoute.Birthday) },
            )
            // The QR scanner entry uses the same right that unlocks avatar requests in the
            // students group.
            if (sessionRepo.can("StudentsManage")) {
                dashboardEntries.add(MenuEntry(L.qrScanner, Icons.Filled.CenterFocusStrong, DzGreen) { onNavigate(AppRoute.QrScanner) })
            }
            if (sessionRepo.can("ReferenceView")) {
                // This is the same route as the import entry in the administration group, but
                // called with no argument rather than true.
                dashboardEntries.add(MenuEntry(L.timetable, Icons.Filled.Event, DzGreen) { onNavigate(AppRoute.Timetable()) })
            }
            // This uses the admin flag, not a named right. For non-reception users, the SMS entry
            // therefore depends only on admin status.
            if (admin) {
                // SMS center is admin-only here.
                dashboardEntries.add(MenuEntry(L.smsCenter, Icons.Filled.Sms, DzTeal) { onNavigate(AppRoute.SmsCenter) })
            }
            // Birthdays is always in the list, so for non-reception users this group is always
            // non-empty and always shown.
            add(L.dashboard to dashboardEntries.toList())
        }

        // Added outside the if/else, so every user sees Settings, and it is always the final
        // section.
        add(
            L.settings to listOf(
                MenuEntry(L.settings, Icons.Filled.Settings, Color(0xFF73879C)) { onNavigate(AppRoute.Settings) },
            ),
        )
    }

    // The top bar sits outside the scrolling column, so it stays fixed while the sections scroll
    // beneath it.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        DzTopBar(title = L.more)

        // Padding is applied after verticalScroll, so the 16dp inset scrolls with the content
        // instead of framing the viewport.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each pair is destructured into the header text and its entries, keeping the order in
            // which groups were added.
            for ((sectionTitle, entries) in menuGroups) {
                // Skipping empty groups avoids drawing a header over an empty card.
                if (entries.isEmpty()) continue
                MenuSection(title = sectionTitle) {
                    // A divider is drawn before every entry except the first, so n entries get n−1
                    // dividers. For example, three entries get two.
                    entries.forEachIndexed { i, entry ->
                        if (i > 0) HorizontalDivider(Modifier.padding(horizontal = 16.dp))
                        MenuItemRow(entry)
                    }
                }
            }
        }
    }
}

/**
 * Draws a section header above a full-width card with rounded corners. The caller's rows go inside
 * the card, stacked in a column.
 */
@Composable
private fun MenuSection(title: String, content: @Composable () -> Unit) {
    Column {
        Text(
            title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        // The card uses the surface colour on the background-coloured screen, with a 1dp
        // elevation, to set each section apart.
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column { content() }
        }
    }
}

@Composable
private fun MenuItemRow(entry: MenuEntry) {
    // clickable comes before padding, so the whole padded row is the tap target and ripple area,
    // not just the inner content.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = entry.onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon's circular backdrop is the entry colour at 12% alpha. The icon itself is tinted
        // with the full colour.
        Surface(
            shape = CircleShape,
            color = entry.color.copy(alpha = 0.12f),
            modifier = Modifier.size(36.dp),
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The content description is null because the row's title text already names the
                // entry.
                Icon(entry.icon, contentDescription = null, tint = entry.color, modifier = Modifier.size(20.dp))
            }
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the title take all remaining width, which pushes the badge and arrow to
        // the right edge.
        Text(entry.title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // Only positive counts show a badge. Zero or negative values draw nothing, including the
        // spacer.
        if (entry.badge > 0) {
            DzBadge(entry.badge.toString(), BadgeColor.DANGER)
            Spacer(Modifier.width(8.dp))
        }
        // The trailing arrow is the same on every row. It is drawn at half the alpha of the
        // on-surface-variant colour.
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f), modifier = Modifier.size(18.dp))
    }
}
