/*
 * Loads dashboard data from the repository into remembered Compose state, then draws a loading,
 * error or content view from that state. A LaunchedEffect keyed on a retry counter writes the
 * response, loading flag and error message, and the when block reads them. Both the top-bar
 * refresh button and the error-state retry bump that counter, which restarts the load. The content
 * is a lazy list of statistic tiles, upcoming birthdays and quick actions, and all of its
 * navigation goes out through onNavigate. The isAdmin flag adds two extra actions.
 */
package com.velsara.app.feature.dashboard.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.dashboard.data.DashboardRepository
import com.velsara.app.feature.dashboard.data.DashboardStatsResponse

/**
 * The screen never navigates itself. It only emits AppRoute values to the caller. With the default
 * isAdmin of false, the salary-report actions stay hidden.
 */
@Composable
fun DashboardScreen(
    repository: DashboardRepository,
    onNavigate: (AppRoute) -> Unit,
    isAdmin: Boolean = false,
) {
    // Captured here during composition so the phone click lambda further down can open a tel: URI.
    val uriHandler = LocalUriHandler.current
    // Holds the last successful response. A failed reload sets error but leaves this untouched, so
    // earlier content stays on screen.
    var data by remember { mutableStateOf<DashboardStatsResponse?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Incremented to re-run the load effect.
    var retryCount by remember { mutableStateOf(0) }

    // Runs once on first composition with retryCount 0. Each later increment cancels the current
    // run and starts a fresh load.
    LaunchedEffect(retryCount) {
        // Once data exists, this flag alone shows no spinner, because the loader branch also
        // requires data to be null.
        isLoading = true
        error = null
        // A failure whose exception message is null falls back to a fixed text, so error is never
        // set to null on failure.
        repository.getDashboardData().onSuccess { data = it }.onFailure { error = it.message ?: "Maglumatlar ýüklenmedi" }
        isLoading = false
    }

    Scaffold(
        topBar = {
            DzTopBar(
                L.dashboard,
                actions = {
                    IconButton(onClick = { onNavigate(AppRoute.Birthday) }, content = dashboardBirthdaysIcon)
                    IconButton(onClick = { retryCount++ }, content = dashboardRefreshIcon)
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Copied into a local val so the null check smart-casts and the lambdas below can use
            // it without !!.
            val shown = data
            // Branch order matters: the spinner and the error screen appear only while no data has
            // ever loaded. After that the content always wins, so a failed refresh keeps old data
            // visible and its error is not shown.
            when {
                isLoading && shown == null -> DzLoadingBox()
                // The retry callback increments the counter, which relaunches the effect above.
                error != null && shown == null -> DzErrorState(error!!) { retryCount++ }
                shown != null -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // String keys keep each item's identity stable across reloads. Every key in
                    // this list, including birthday ids, must be distinct, or LazyColumn rejects
                    // the duplicates.
                    item(key = "kpi") {
                        // Each Triple is a label, the count rendered as text and an accent colour
                        // for one tile.
                        DzKpiGrid(
                            listOf(
                                Triple("Işjeň synplar", shown.stats.activeClasses.toString(), DzTeal),
                                Triple("Jemi talyplar", shown.stats.totalStudents.toString(), Color(0xFF2563EB)),
                                Triple("Täze ýazgylar", shown.stats.pendingRegistrations.toString(), DzOrange),
                                Triple("Garaşylýan teswirler", shown.stats.pendingComments.toString(), Color(0xFFDC2626)),
                            ),
                        )
                    }

                    item(key = "bh") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("🎁 Ýakyn wagtda doglan günleri", modifier = Modifier.weight(1f), color = DzNavy, fontWeight = FontWeight.Bold)
                            // The chip shows the list size, so an empty list shows "0" and three
                            // birthdays show "3".
                            DzChip(shown.birthdays.size.toString(), color = DzOrange)
                        }
                    }
                    // The placeholder appears only for an empty list. In that case the items call
                    // below adds nothing.
                    if (shown.birthdays.isEmpty()) {
                        item(key = "nob", content = noUpcomingBirthdaysText)
                    }
                    // Each card opens the student detail route for that entry's id.
                    items(shown.birthdays, key = { it.id }) { upcoming ->
                        DzCard(onClick = { onNavigate(AppRoute.StudentDetail(upcoming.id)) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(upcoming.name, color = DzTeal, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                // The age is placed before a fixed suffix, so age 7 renders as "7
                                // ýaş".
                                DzChip("${upcoming.age} ýaş")
                            }
                            Text("Doglan senesi: ${upcoming.birthDate}", color = DzNavy, fontSize = 12.sp)
                            // The phone line is skipped when the value is null or blank. A tap
                            // hands "tel:" plus the raw number to the platform URI handler.
                            upcoming.phone?.takeIf { it.isNotBlank() }?.let { phone ->
                                Text(
                                    "📞 $phone",
                                    color = DzTeal,
                                    fontSize = 12.sp,
                                    modifier = Modifier.clickable { uriHandler.openUri("tel:$phone") },
                                )
                            }
                        }
                    }

                    item(key = "qa") {
                        DzCard {
                            Text("Çalt amallar", fontWeight = FontWeight.Bold, color = DzNavy, modifier = Modifier.padding(bottom = 8.dp))
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // These two routes are built with null rather than an id, unlike
                                // StudentDetail above.
                                DzButton("Täze synp goşmak", { onNavigate(AppRoute.ClassEdit(null)) }, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.Add, outlined = true)
                                DzButton("Täze talyp goşmak", { onNavigate(AppRoute.StudentEdit(null)) }, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.PersonAdd, outlined = true)
                                DzButton("Tölegleri barlamak", { onNavigate(AppRoute.Invoices) }, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.Payments, outlined = true)
                                DzButton("Gelen habarlary görmek", { onNavigate(AppRoute.Feedback) }, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.Mail, outlined = true)
                                // Both admin actions open the same SalariesReport route. They
                                // differ only in the string argument passed to it.
                                if (isAdmin) {
                                    DzButton("Mugallyma awans bermek", { onNavigate(AppRoute.SalariesReport("awans")) }, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.AccountBalanceWallet, outlined = true)
                                    DzButton("Zamena goşmak", { onNavigate(AppRoute.SalariesReport("zamena")) }, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.SwapHoriz, outlined = true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
