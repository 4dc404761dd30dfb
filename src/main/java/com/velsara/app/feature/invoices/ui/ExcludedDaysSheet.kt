/*
 * Shows a sheet that lists excluded days, lets the user add one date or a date range with a
 * reason, and lets them delete an entry after a confirm dialog. All screen state lives in
 * remembered Compose variables. The local load() fills the list once on first composition, and
 * again after each successful add or delete, each time followed by onChanged. Add and delete run
 * on the composition's coroutine scope, and failures are reported through DzMessenger.error.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.feature.invoices.data.AddExcludedDayRequest
import com.velsara.app.feature.invoices.data.ExcludedDay
import com.velsara.app.feature.invoices.data.InvoicesRepository

import kotlinx.coroutines.launch

@Composable
fun ExcludedDaysSheet(repository: InvoicesRepository, onDismiss: () -> Unit, onChanged: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    // Holds the last successfully loaded list; a failed load leaves the previous contents on
    // screen.
    var days by remember { mutableStateOf<List<ExcludedDay>>(emptyList()) }
    // Either "single" or "range"; it picks which date pickers are shown and which request shape is
    // built. Switching modes does not clear the other mode's fields.
    var mode by remember { mutableStateOf("single") }
    var date by remember { mutableStateOf("") }
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // Drives the button's loading state; it is reset after the request finishes, on success or
    // failure.
    var adding by remember { mutableStateOf(false) }
    // A non-null value shows the delete confirmation dialog for that entry.
    var toDelete by remember { mutableStateOf<ExcludedDay?>(null) }

    // Declared as a local suspend function so both LaunchedEffect and launched coroutines can
    // await it.
    suspend fun load() {
        repository.getExcludedDays().onSuccess { days = it }.onFailure { DzMessenger.error(it) }
    }
    // The Unit key makes the initial load run once when the sheet enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    DzFormSheet(
        title = "Dynç & Baýramçylyk günleri (${days.size})",
        onDismiss = onDismiss,
    ) {
        DzAlert("Bu bellenen günlerde sapaklar geçilmeýär we depozit hem-de aýlyk hasaplaşygyndan awtomatiki aýrylýar.", AlertType.INFO)
        DzFilterChips(listOf("single", "range"), mode, { mode = it }, { if (it == "single") "Bir gün" else "Aralyk" })
        if (mode == "single") {
            DzDatePicker("Sene", date, { date = it }, required = true)
        } else {
            Row(verticalAlignment = Alignment.Top) {
                DzDatePicker("Başlangyç", start, { start = it }, Modifier.weight(1f).padding(end = 4.dp), required = true)
                DzDatePicker("Gutarýan", end, { end = it }, Modifier.weight(1f).padding(start = 4.dp), required = true)
            }
        }
        DzInput(reason, { reason = it }, "Sebäbi", placeholder = "Sebäbi (meselem: Gyşky dynç alyş, Baýram)...")
        DzButton("Goş", {
            // Single mode sends only date, with null start and end; range mode sends start and
            // end, with null date. A blank required field shows a message and yields null, so
            // nothing is sent. For example, range mode with start set and end blank gives null.
            // The reason is sent as typed, even when empty.
            val req = if (mode == "single") {
                if (date.isBlank()) { DzMessenger.show("Sene saýlaň"); null } else AddExcludedDayRequest(date, null, null, reason)
            } else {
                if (start.isBlank() || end.isBlank()) { DzMessenger.show("Sene aralygyny saýlaň"); null } else AddExcludedDayRequest(null, start, end, reason)
            }
            if (req != null) {
                adding = true
                // onSuccess is inline, so load() is awaited here, and adding stays true until the
                // list has been reloaded.
                scope.launch {
                    repository.addExcludedDay(req)
                        .onSuccess { DzMessenger.show("Dynç güni goşuldy"); date = ""; start = ""; end = ""; reason = ""; load(); onChanged() }
                        .onFailure { DzMessenger.error(it) }
                    adding = false
                }
            }
        }, Modifier.fillMaxWidth(), loading = adding)

        HorizontalDivider()
        if (days.isEmpty()) Text("Bellenen dynç güni ýok", fontSize = 13.sp, color = dzMuted)
        // Rows are numbered from 1, so the first entry shows "1.".
        days.forEachIndexed { i, d ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("${i + 1}.", fontSize = 12.sp, color = dzMuted, modifier = Modifier.padding(end = 6.dp))
                // The formatted date is preferred, and the raw date is used when it is null.
                Text(d.dateFormatted ?: d.date, fontSize = 13.sp, color = dzNavy, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace)
                Text(d.reason.orEmpty(), fontSize = 12.sp, color = dzMuted, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
                TextButton({ toDelete = d }) { Icon(Icons.Default.Delete, null, tint = dzRed) }
            }
        }
    }

    toDelete?.let { d ->
        DzConfirmDialog(
            title = "Duýduryş",
            message = "${d.dateFormatted ?: d.date} senäni dynç günlerinden aýyrmak isleýärsiňizmi?",
            confirmText = "Hawa, aýyr",
            onConfirm = {
                val id = d.id
                toDelete = null
                scope.launch {
                    // Only success reloads and notifies; on failure the list stays unchanged.
                    repository.deleteExcludedDay(id).onSuccess { load(); onChanged() }.onFailure { DzMessenger.error(it) }
                }
            },
            onDismiss = { toDelete = null },
        )
    }
}
