/*
 * Renders the CMS hub as a list of cards, one per section, each opening its route through
 * onNavigate. Four of the sections show a red badge with a count taken from the session
 * repository's counters. The counters are collected as Compose state, so the badges redraw
 * whenever the repository publishes new values. A refresh runs once when the screen enters
 * composition and again from the top bar's refresh button. The top bar can also open the site's
 * /welcome page, resolved against the API configuration, through the platform's URI handler.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.IconTile
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import kotlinx.coroutines.launch

/** The CMS sections; the badges count what waits in each, from the /me counters. */
@Composable
fun CmsHubScreen(sessionRepo: SessionRepository, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit) {
    // Each value the counters flow emits recomposes the screen, and that rebuilds the menu below
    // with fresh badge counts.
    val counters by sessionRepo.counters.collectAsState()
    val uriHandler = LocalUriHandler.current
    // This scope belongs to the composition, so a refresh launched from the button is cancelled if
    // the screen leaves.
    val scope = rememberCoroutineScope()
    // Each visit refreshes the counters, so a badge drops after its items were handled.
    LaunchedEffect(Unit) { sessionRepo.refreshCounters() }
    // The menu is rebuilt on every recomposition so it carries the latest counters. Only the
    // comments, feedback, event and camp entries pass a count. The event and camp entries open the
    // same registrations route and are told apart only by the "Event" or "Camp" type string.
    val menu = listOf(
        CmsMenuItem(L.banners, "Baş sahypanyň suratlary", Icons.Filled.Image, AppRoute.Banners),
        CmsMenuItem(L.blog, "Makalalary ýazmak we üýtgetmek", Icons.Filled.Article, AppRoute.Blog),
        CmsMenuItem(L.comments, "Makalalara teswirler", Icons.Filled.Comment, AppRoute.Comments, counters.pendingComments),
        CmsMenuItem(L.feedback, "Saýtdan gelen hatlar", Icons.Filled.Feedback, AppRoute.Feedback, counters.unreadFeedback),
        CmsMenuItem(L.eventRegistrations, "Çärelere ýazylanlar", Icons.Filled.EventAvailable, AppRoute.EventRegistrations("Event"), counters.unreadEventRegs),
        CmsMenuItem(L.summerCamp, "Lagere ýazylanlar", Icons.Filled.WbSunny, AppRoute.EventRegistrations("Camp"), counters.unreadCampRegs),
        CmsMenuItem(L.siteEvents, "Saýtdaky çäreler", Icons.Filled.Event, AppRoute.SiteEvents),
        CmsMenuItem(L.videos, "Wideo sapaklar we temalar", Icons.Filled.OndemandVideo, AppRoute.Videos),
        CmsMenuItem(L.testResults, "Ýerleşdiriş synagy", Icons.Filled.Assignment, AppRoute.TestResults),
        CmsMenuItem(L.localization, "Saýtyň terjimeleri", Icons.Filled.Translate, AppRoute.Localization),
    )
    Column {
        DzTopBar(L.cmsMenu, onBack = onBack) {
            // Refreshes without leaving the screen; the collected state above redraws the badges
            // once the repository publishes new counters.
            IconButton(onClick = { scope.launch { sessionRepo.refreshCounters() } }) { RefreshIcon() }
            // resolveUrl turns the relative path into the address handed to the platform's URI
            // handler.
            IconButton(onClick = { uriHandler.openUri(ApiConfig.resolveUrl("/welcome")) }) { OpenInNewIcon() }
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Titles serve as item keys, and LazyColumn rejects duplicate keys, so the localized
            // section titles must stay distinct.
            items(menu, key = { it.title }) { entry ->
                DzCard(onClick = { onNavigate(entry.route) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconTile(entry.icon)
                        Spacer(Modifier.width(14.dp))
                        // The weight makes the texts take the remaining width, which keeps the
                        // badge at the right edge.
                        Column(Modifier.weight(1f)) {
                            Text(entry.title, color = DzNavy, fontWeight = FontWeight.Bold)
                            Text(entry.subtitle, color = DzMuted, fontSize = 12.sp)
                        }
                        // A count of 0 shows no badge; 3 pending comments show "3" in the danger
                        // colour.
                        if (entry.badgeCount > 0) DzBadge(entry.badgeCount.toString(), BadgeColor.DANGER)
                    }
                }
            }
        }
    }
}
