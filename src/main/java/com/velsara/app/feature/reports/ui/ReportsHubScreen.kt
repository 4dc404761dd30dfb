/*
 * Works out which reports the current session may open and shows them as a list of tappable cards
 * on the reports hub screen. buildReportEntries checks isAdmin() and two permission names on the
 * SessionRepository and appends entries in a fixed order. reportEntriesFor turns that same list
 * into (title, icon, route) triples, and ReportsHubScreen draws it as cards, passing the tapped
 * entry's route to onNavigate. Each caller builds a new list on every call, so the only thing they
 * share is the repository.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.IconTile

/** Reports visible to the current session, as (title, icon, route). */
fun reportEntriesFor(sessionRepo: SessionRepository): List<Triple<String, ImageVector, AppRoute>> =
    buildReportEntries(sessionRepo).map { entry -> Triple(entry.title, entry.icon, entry.route) }

// Admin-only reports are gated by isAdmin(); the rest by the session's permissions.
private fun buildReportEntries(sessionRepo: SessionRepository): List<ReportEntry> = buildList {
    // The admin flag is read once and reused by all three admin blocks below.
    val admin = sessionRepo.isAdmin()
    // This cached check covers only the two academic entries; the InvoicesView permission is
    // checked inline further down.
    val can = sessionRepo.can("AcademicReports")
    // The list order follows the order of these blocks, and the admin entries are split into three
    // groups between the permission groups. For example, an admin with both permissions sees
    // General, Books, Attendances, Performance, Stages, Salaries, Duplicate cards, Daily invoices,
    // Unpaid students and Catering, which is 10 entries.
    if (admin) {
        add(
            ReportEntry(
                L.generalReport,
                "Talyplar, kategori\u00fdalar, smenalar, mugallymlar we cashback",
                Icons.Default.PieChart,
                AppRoute.GeneralReport
            )
        )
        add(
            ReportEntry(
                L.booksReport,
                "Kitap zerurlygy we pa\u00fdlany\u015fy",
                Icons.Default.MenuBook,
                AppRoute.BooksReport
            )
        )
    }
    // This is checked on its own, separate from the admin flag. An admin session without
    // AcademicReports does not get these two entries.
    if (can) {
        add(
            ReportEntry(
                L.attendancesReport,
                "G\u00fcndelik gatna\u015fyk, gelmedikler, synplar bo\u00fdun\u00e7a we gatnama\u00fdanlar",
                Icons.Default.EventAvailable,
                AppRoute.AttendancesReport
            )
        )
        add(
            ReportEntry(
                L.performanceReport,
                "Baha aralyklary, re\u00fdtingler, tijenmeliler, ga\u00fdtadan synag we dowamlylyk",
                Icons.Default.EmojiEvents,
                AppRoute.PerformanceReport
            )
        )
    }
    // This is the second admin group. It comes after the academic entries, so for admins these
    // reports appear in the middle of the list.
    if (admin) {
        add(
            ReportEntry(
                L.stagesReport,
                "Tapgyrlar bo\u00fdun\u00e7a t\u00e4ze/dowam ed\u00fd\u00e4n talyplar",
                Icons.AutoMirrored.Filled.TrendingUp,
                AppRoute.StagesReport
            )
        )
        // SalariesReport is built with an empty argument list instead of being referenced as an
        // object, unlike the other routes here.
        add(
            ReportEntry(
                L.salariesReport,
                "Mugallymlary\u0148 we i\u015fg\u00e4rleri\u0148 a\u00fdlyk hasaby",
                Icons.Default.Payments,
                AppRoute.SalariesReport()
            )
        )
        add(
            ReportEntry(
                L.duplicateCardsReport,
                "Iki gezek a\u00e7ylan talyp karto\u00e7kalary",
                Icons.Default.ContentCopy,
                AppRoute.DuplicateCardsReport
            )
        )
    }
    // A non-admin with AcademicReports and InvoicesView gets four entries: Attendances,
    // Performance, Daily invoices and Unpaid students. If the session has no admin flag and
    // neither permission, the list is empty and the screen shows only the top bar.
    if (sessionRepo.can("InvoicesView")) {
        add(
            ReportEntry(
                L.dailyInvoicesReport,
                "G\u00fcn/aralyk bo\u00fdun\u00e7a t\u00f6legleri\u0148 jemi",
                Icons.Default.Description,
                AppRoute.DailyInvoicesReport
            )
        )
        add(
            ReportEntry(
                L.unpaidStudentsReport,
                "T\u00f6leg etmedik we b\u00f6lekle\u00fdin t\u00f6l\u00e4n talyplar",
                Icons.AutoMirrored.Filled.List,
                AppRoute.UnpaidStudentsReport
            )
        )
    }
    // Catering is the last admin entry, so it always ends the list when present.
    if (admin) {
        add(
            ReportEntry(
                L.cateringReport,
                "Synplar bo\u00fdun\u00e7a naharlan\u00fdan talyplary\u0148 sany",
                Icons.Default.LocalCafe,
                AppRoute.CateringReport
            )
        )
    }
}

/**
 * Draws the permitted reports under a top bar with a back action. Tapping a card does not navigate
 * by itself; it hands the route to onNavigate.
 */
@Composable
fun ReportsHubScreen(
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit
) {
    // The list is not wrapped in remember, so it is rebuilt and the permissions are checked again
    // each time this composable recomposes.
    val entries = buildReportEntries(sessionRepo)

    Scaffold(
        topBar = { DzTopBar(title = L.reports, onBack = onBack) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Lazy list keys must be unique, so every title used in buildReportEntries has to
            // differ from the others for the list to work.
            items(
                items = entries,
                key = { it.title }
            ) { entry ->
                DzCard(
                    onClick = { onNavigate(entry.route) }
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The card row is laid out as icon tile, then a 16dp gap, then the text
                        // column, then a trailing chevron.
                        IconTile(icon = entry.icon)
                        Spacer(Modifier.width(16.dp))
                        // weight(1f) gives the text column all the width left over, which pushes
                        // the chevron to the right edge whatever the text length.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = entry.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Medium)
                            Spacer(Modifier.height(2.dp))
                            Text(
                                text = entry.description,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // The chevron is decorative, so it has no content description. The whole
                        // card is the clickable target.
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}
