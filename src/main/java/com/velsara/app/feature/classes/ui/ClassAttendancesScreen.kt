/*
 * Shows one class's attendance records and lets the user search them, open one for editing or
 * viewing, or delete one. A LaunchedEffect fills the shared data, isLoading and errorMessage
 * states from the repository. The list is then filtered in memory by the search text on every
 * recomposition. Incrementing reloadKey is the only way to refetch: the retry button and a
 * successful delete both do it. Deleting takes two steps: the card's button stores deleteTarget,
 * and confirming the dialog runs the repository call.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.classes.data.AttendanceItem
import com.velsara.app.feature.classes.data.ClassAttendancesResponse
import com.velsara.app.feature.classes.data.ClassesRepository

import kotlinx.coroutines.launch

// ─────────────────────────────────────────────────────────────────────────────
// Gatnaşyklar
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ClassAttendancesScreen(classId: Int, repository: ClassesRepository, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit) {
    // onConfirm is a plain callback, not a composable, so the delete runs in this remembered
    // coroutine scope.
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<ClassAttendancesResponse?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var reloadKey by remember { mutableStateOf(0) }
    var searchQuery by remember { mutableStateOf("") }
    var deleteTarget by remember { mutableStateOf<AttendanceItem?>(null) }

    // Re-runs whenever classId or reloadKey changes, cancelling any load still in flight.
    LaunchedEffect(classId, reloadKey) {
        // The spinner appears only on the first load. On later reloads data is already set, so the
        // old list stays visible while refetching; for example, after a delete reloadKey goes from
        // 0 to 1 and isLoading stays false.
        isLoading = data == null
        errorMessage = null
        // A failure keeps the previous data but sets errorMessage, and the when below checks the
        // error before the list, so the error state replaces the list. The fallback text covers
        // exceptions with no message.
        repository.getAttendances(classId).onSuccess { data = it }.onFailure { errorMessage = it.message ?: "Gatnaşyklar ýüklenmedi" }
        isLoading = false
    }

    // A blank query keeps every record. A null teacherName counts as empty, so such a record can
    // match only through its date. Case is ignored, so "ali" matches a teacher named "Alibek".
    val list = (data?.attendances ?: emptyList()).filter {
        searchQuery.isBlank()
            || (it.teacherName ?: "").contains(searchQuery, ignoreCase = true)
            || it.dateFormatted.contains(searchQuery, ignoreCase = true)
    }

    Scaffold(
        topBar = {
            val subtitle = listOfNotNull(data?.subjectName?.takeIf { it.isNotBlank() }, data?.stageName?.takeIf { it.isNotBlank() }).joinToString(" • ").ifBlank { null }
            DzTopBar(title = "Gatnaşyklar: ${data?.className ?: ""}", subtitle = subtitle, onBack = onBack)
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { onNavigate(AppRoute.AttendanceEdit(classId, null)) }, containerColor = dzTeal, contentColor = Color.White) { Icon(Icons.Default.Add, null) }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            DzSearchField(searchQuery, { searchQuery = it }, placeholder = "Mugallym ýa-da sene boýunça...", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // The branches are checked in order: loading, then error, then empty. The empty state
            // also appears when the search hides every record, even though records exist.
            when {
                isLoading -> DzLoadingBox()
                errorMessage != null -> DzErrorState(errorMessage!!, onRetry = { reloadKey++ })
                list.isEmpty() -> DzEmptyState("Gatnaşyk ýazgysy ýok", icon = Icons.Default.EventAvailable)
                else -> LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    item {
                        // This counts all loaded attendances, not the filtered list, so during a
                        // search it can exceed the number of cards shown.
                        Text("Jemi: ${data?.attendances?.size ?: 0} sapak", fontSize = 12.sp, color = dzMuted)
                    }
                    // Items are keyed by id, so LazyColumn needs each id in the list to be unique.
                    items(list, key = { it.id }) { item ->
                        DzCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("📅 ${item.dateFormatted}", modifier = Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = dzNavy)
                                // Shows recorded attendees against class size, for example "18 /
                                // 20 talyp".
                                DzChip("${item.attendanceCount} / ${item.totalStudents} talyp", fg = Color(0xFF047857), bg = Color(0xFFECFDF5))
                            }
                            Spacer(Modifier.height(6.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("Girizen: ", fontSize = 12.sp, color = dzMuted)
                                Text(item.teacherName ?: "—", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = dzNavy, modifier = Modifier.weight(1f))
                                item.recorderRole?.takeIf { it.isNotBlank() }?.let {
                                    // The substrings are tested in order, so a role containing
                                    // both "Zamena" and "Reception" gets WARNING. A null or blank
                                    // role shows no badge.
                                    DzBadge(it, color = when { it.contains("Zamena") -> BadgeColor.WARNING; it.contains("Reception") -> BadgeColor.INFO; else -> BadgeColor.NEUTRAL })
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                // Both labels open the same route with the record's id; only the
                                // label depends on canEdit.
                                DzButton(if (item.canEdit) "Üýtgetmek" else "Görmek", onClick = { onNavigate(AppRoute.AttendanceEdit(classId, item.id)) }, icon = Icons.Default.Edit, modifier = Modifier.weight(1f), outlined = true)
                                // Clicking only stores the target, which opens the dialog below.
                                // When canDelete is false, the button is disabled.
                                DzButton("Pozmak", onClick = { deleteTarget = item }, enabled = item.canDelete, icon = Icons.Default.Delete, danger = true, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Scaffold whenever deleteTarget is non-null, and dismissing
    // it clears the target.
    deleteTarget?.let { target ->
        DzConfirmDialog(
            title = "Duýduryş",
            message = "${target.dateFormatted} senesindäki gatnaşygy pozmak isleýärsiňizmi?",
            onConfirm = { deleteTarget = null; scope.launch {
                // target was captured before deleteTarget was cleared, so the dialog closes at
                // once while the delete runs. Success shows a message and bumps reloadKey to
                // refetch. Failure passes the throwable to DzMessenger.error and leaves the list
                // unchanged.
                repository.deleteAttendance(target.id).onSuccess { DzMessenger.show("Gatnaşyk pozuldy"); reloadKey++ }.onFailure { DzMessenger.error(it) }
            } },
            onDismiss = { deleteTarget = null },
        )
    }
}
