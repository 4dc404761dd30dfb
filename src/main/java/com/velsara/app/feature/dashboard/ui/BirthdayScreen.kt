/*
 * Shows a searchable list of birthday items from DashboardRepository, with loading, error and
 * empty states. The search text and a retry counter both key one LaunchedEffect, so any change
 * reruns the query and Compose cancels the run in flight. The same list feeds the LazyColumn and
 * the Excel export.
 */
package com.velsara.app.feature.dashboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.feature.dashboard.data.BirthdayItem
import com.velsara.app.feature.dashboard.data.DashboardRepository
import kotlinx.coroutines.delay

@Composable
fun BirthdayScreen(repository: DashboardRepository, onBack: (() -> Unit)?, onNavigate: (AppRoute) -> Unit) {
    val scope = rememberCoroutineScope()
var birthdays by remember { mutableStateOf(emptyList<BirthdayItem>()) }
var isLoading by remember { mutableStateOf(true) }
var error by remember { mutableStateOf<String?>(null) }
var search by remember { mutableStateOf("") }
// Only changes to this value matter: bumping it restarts the effect with the same search text,
// which is how refresh and retry query again.
var retry by remember { mutableStateOf(0) }

LaunchedEffect(search, retry) {
// Debounce typing before querying
if (search.isNotEmpty()) delay(400)
error = null
// On failure the previous list is kept and only error changes, falling back to a fixed message
// when the exception has none.
repository.getBirthdays(search).onSuccess { birthdays = it }.onFailure { error = it.message ?: "Maglumatlar ýüklenmedi" }
isLoading = false
}

Scaffold(
topBar = {
DzTopBar(L.birthdays, "Ýakyn 30 günüň dowamynda doglan güni bolan işjeň talyplar", onBack) {
// Refresh leaves isLoading false, so the current list stays visible until the new result replaces
// it.
IconButton(onClick = { retry++ }, content = birthdayRefreshIcon)
DzOverflowMenu(
listOf(
dzExcelAction(scope, "Doglan_gunler", "Doglan günleri", birthdays) {
col("Doly ady") { it.fullname }
col("Synp") { it.className }
col("Doglan güni") { it.birthday }
col("Ýaşy") { it.age }
col("Telefon") { it.phone }
}
)
)
}
}
) { padding ->
Column(Modifier.fillMaxSize().padding(padding)) {
DzSearchField(search, { search = it }, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), placeholder = "Doly ady, synp boýunça...")
when {
isLoading -> DzLoadingBox()
// Loading hides errors, and errors hide the empty state; this retry sets isLoading so the spinner
// shows while it queries again.
error != null -> DzErrorState(error!!, onRetry = { isLoading = true; retry++ })
birthdays.isEmpty() -> DzEmptyState("Ýakyn 30 günde doglan güni bolan talyp ýok", icon = Icons.Default.Cake)
else -> LazyColumn(
contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
verticalArrangement = Arrangement.spacedBy(10.dp)
) {
// Ids serve as keys, so they must be unique within the list or LazyColumn throws.
items(birthdays, key = { it.id }) { item -> BirthdayItemRow(item, onNavigate) }
}
}
}
}
}
