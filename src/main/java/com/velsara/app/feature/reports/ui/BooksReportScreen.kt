/*
 * Shows the book report for one stage, chosen by the stage filter, with two tabs. One tab lists
 * book demand and can be searched. The other shows distribution progress, grouped either by book
 * or by class. Four remembered values drive what is drawn: the selected stage, the active tab, the
 * distribution mode and the search text. Changing the stage feeds the loader and the Excel export
 * parameters. The tab and mode only switch which lazy items are emitted from the already loaded
 * report, and the search text only filters the demand tab.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzProgress
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ReportsRepository

/**
 * Reports — Kitap zerurlygy / Paýlanyşy. Iki tab (kitap zerurlygy / paýlanyş) hem
 * paýlanyşda kitap ýa-da synp boýunça režim.
 */
@Composable
fun BooksReportScreen(
    repository: ReportsRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Coroutine scope handed to excelAction so the export can run outside composition.
    val scope = rememberCoroutineScope()
    // Null means no stage is selected yet; that null is passed as is to getBooks and to the export
    // parameters.
    var stageId by remember { mutableStateOf<Int?>(null) }
    // Plain string keys; any value other than "demand" falls into the distribution branch below.
    var tab by remember { mutableStateOf("demand") }      // "demand" | "distribution"
    // Any value other than "book" shows the per-class list.
    var mode by remember { mutableStateOf("book") }       // "book" | "class"
    // Only the demand tab reads this text; it survives switching tabs because it lives here, not
    // inside the tab branch.
    var query by remember { mutableStateOf("") }

    // The loader reads the same stageId that is passed as the first argument, so the request and
    // that argument always refer to one stage.
    val state = rememberReport(stageId, loader = { repository.getBooks(stageId) })
    // Null until a report is available; everything below the stage filter is skipped while it is
    // null.
    val r = state.data

    // The export parameters are built in a lambda, so the map is produced only when the action
    // calls it.
    ReportScaffold(
        title = L.booksReport, subtitle = r?.stageName, onBack = onBack,
        isLoading = state.isLoading, errorMessage = state.error, onRefresh = state::refresh,
        actions = listOf(
            excelAction(scope, repository, "books") { mapOf("stageId" to stageId) },
        ),
    ) {
        // Emitted outside the null check, so the stage can be changed while loading or after an
        // error.
        item("filters") {
            DzCard {
                StageFilterSelect(repository = repository, selectedId = stageId,
                    onSelected = { stageId = it })
            }
        }
        if (r != null) {
            // Iki tab
            item("tabs") {
                // The list holds the option keys, and the label lambda maps each key to its
                // display text.
                DzFilterChips(listOf("demand", "distribution"), tab, { tab = it },
                    label = { if (it == "demand") "Kitap zerurlygy" else "Paýlanyşy" })
            }

            if (tab == "demand") {
                item("kpi") {
                    DzKpiGrid(listOf(
                        Triple("Gerekli kitaplar", r.totalBooksNeeded.toString(), DzTeal),
                        Triple("Talyplar", r.totalStudents.toString(), DzNavy),
                        Triple("A→B dowam edýänler (kitaby bar)", r.totalRepeatingStudents.toString(), DzOrange),
                        Triple("Tapgyr", r.stageName ?: "—", DzNavy),
                    ))
                }
                item("search") {
                    DzSearchField(query, { query = it }, placeholder = "Kitap ýa-da synp...")
                }
                // A blank query keeps every row. Otherwise a row stays if its title or any of its
                // class names contains the query, ignoring case. For example, "alg" keeps a book
                // titled "Algebra". The list is recomputed on every recomposition.
                val items = r.items.filter {
                    query.isBlank() || it.bookTitle.contains(query, ignoreCase = true) ||
                        it.classNames.any { c -> c.contains(query, ignoreCase = true) }
                }
                // The key is "b" plus the title plus the level type, and lazy list keys must be
                // unique. So two demand rows with the same title and level type cannot both
                // appear, while the "b" prefix keeps these keys apart from the "d" distribution
                // keys.
                items(items.size, key = { "b" + items[it].bookTitle + items[it].levelType }) { idx ->
                    val b = items[idx]
                    DzCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(b.bookTitle, fontWeight = FontWeight.Bold, color = DzNavy)
                                Text(b.classNames.joinToString(" • "), fontSize = 12.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // Only the level type "new" gets the navy badge; every other value is
                            // shown as repeating in orange.
                            DzBadge(if (b.levelType == "new") "TÄZE" else "GAÝTALANÝAR",
                                if (b.levelType == "new") DzNavy else DzOrange)
                        }
                        Spacer(Modifier.height(8.dp))
                        // Shows the needed, delivered and remaining counts side by side, taken
                        // straight from the row without any arithmetic here.
                        Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                            Column { Text("Gerekli", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(b.netBooksNeeded.toString(), fontWeight = FontWeight.Bold, color = DzTeal) }
                            Column { Text("Berlen", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(b.quantityDelivered.toString(), fontWeight = FontWeight.Bold, color = DzNavy) }
                            Column { Text("Galan", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(b.quantityRemaining.toString(), fontWeight = FontWeight.Bold, color = DzRed) }
                        }
                    }
                }
            } else {
                // Paýlanyşy
                item("kpi2") {
                    // Only the percentage goes through DzNum.fmt; the counts are shown as plain
                    // integers.
                    DzKpiGrid(listOf(
                        Triple("Berlen", r.totalBooksGiven.toString(), DzTeal),
                        Triple("Garaşylýar", r.totalBooksPending.toString(), DzRed),
                        Triple("Paýlanyş", "${DzNum.fmt(r.distributionPercentage)}%", DzOrange),
                        Triple("Gerekli", r.totalBooksNeeded.toString(), DzNavy),
                    ))
                }
                item("mode") {
                    DzFilterChips(listOf("book", "class"), mode, { mode = it },
                        label = { if (it == "book") "Kitap boýunça" else "Synp boýunça" })
                }
                // Both modes reuse the loaded report; switching does not call the repository.
                if (mode == "book") {
                    val items = r.distributionItems
                    // The "d" prefix keeps these keys distinct from the demand rows. Uniqueness
                    // again depends on title plus level type.
                    items(items.size, key = { "d" + items[it].bookTitle + items[it].levelType }) { idx ->
                        val b = items[idx]
                        DzCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(b.bookTitle, fontWeight = FontWeight.Bold, color = DzNavy)
                                    Text(b.classNames.joinToString(" • "), fontSize = 12.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // The percentage is printed as is. At 100 or more it turns teal,
                                // so 100 is teal and 99 is orange.
                                Text("${b.progressPercentage}%",
                                    color = if (b.progressPercentage >= 100) DzTeal else DzOrange,
                                    fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                            }
                            // The bar receives the given and needed counts; the ratio is worked
                            // out inside DzProgress.
                            DzProgress(b.booksGivenCount, b.totalBooksNeeded, DzOrange)
                            Text("${b.booksGivenCount} / ${b.totalBooksNeeded}", fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                } else {
                    val items = r.classDistributionItems
                    // Keyed by class id, so each class may appear only once in this list.
                    items(items.size, key = { "cd" + items[it].classId }) { idx ->
                        val c = items[idx]
                        // Tapping a class card navigates to that class's detail route.
                        DzCard(onClick = { onNavigate(AppRoute.ClassDetail(c.classId)) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(c.className, fontWeight = FontWeight.Bold, color = DzNavy)
                                    Text("${c.booksGiven}/${c.booksNeeded} kitap · ${c.totalEnrolled} talyp",
                                        fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // Unlike the per-book percentage, this one is formatted through
                                // DzNum.fmt, and it uses the same 100 threshold for the colour.
                                Text("${DzNum.fmt(c.progressPercentage)}%",
                                    color = if (c.progressPercentage >= 100) DzTeal else DzOrange,
                                    fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                            }
                            DzProgress(c.booksGiven, c.booksNeeded, DzOrange)
                        }
                    }
                }
            }
        }
    }
}
