/*
 * Lists sign-ups of one registration type, or of every type when type is null. A chip switches
 * between all sign-ups and the unread ones, and the top-bar count comes from the response's
 * counts. Rows get the open and del states. Setting open shows a sheet whose status and note live
 * in local state keyed on that registration and are sent on confirm. Setting del shows a delete
 * confirmation. Both actions run on the screen's coroutine scope and receive the LoadState.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.RegistrationItem
import com.velsara.app.feature.cms.data.RegistrationStatus
import com.velsara.app.feature.cms.data.RegistrationsResponse
import kotlinx.coroutines.launch

/**
 * Sign-ups from the site of one [type] ("Event", "Camp"; null for all), the unread ones or all:
 * open one to change its status with a note, call, mark read, open the student, delete.
 */
@Composable
fun EventRegistrationsScreen(repository: CmsRepository, type: String?, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit) {
    // Starts at false, so this screen opens on all sign-ups, unlike the feedback screen, which
    // opens on unread.
    val unread = remember { mutableStateOf(false) }
    val st = remember { LoadState(RegistrationsResponse()) }
    st.LoadWith { repository.getRegistrations(type, unread.value) }
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    val open = remember { mutableStateOf<RegistrationItem?>(null) }
    val del = remember { mutableStateOf<RegistrationItem?>(null) }
    // Read on every recomposition, so the counts follow each loaded response.
    val counts = st.data.counts

    Column {
        // With a type, the title count is that type's entry in byType, or 0 when the map lacks it;
        // without a type it is counts.all. For example, type "Camp" with byType holding only
        // "Event" to 4 shows 0.
        DzTopBar(if (type == "Camp") L.summerCamp else L.eventRegistrations, onBack = onBack, count = type?.let { counts.byType[it] ?: 0 } ?: counts.all)
        DzFilterChips(
            options = listOf(false, true),
            selected = unread.value,
            onSelect = { unread.value = it; st.reload() },
            label = { if (it) "Okalmadyk (${counts.unread})" else "Ählisi" },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        LoadableScreen(st) { data ->
            items(data.items.size) { i -> RegistrationItemContent(data.items, open, onNavigate, scope, repository, st, del, uri)(this, i) }
        }
    }
    // The status and note are keyed on r, so opening another registration starts from its own
    // values, with "New" when the server sent no status. Edits made in a dismissed sheet are
    // dropped when it leaves composition.
    open.value?.let { r ->
        val status = remember(r) { mutableStateOf(r.status ?: "New") }
        val note = remember(r) { mutableStateOf(r.note.orEmpty()) }
        // The sheet clears open before launching the update, which gets the status and note as
        // state objects along with the LoadState.
        DzFormSheet(
            title = r.name ?: "—",
            onDismiss = { open.value = null },
            onConfirm = {
                open.value = null
                scope.launch { RegistrationStatusUpdate(repository, r, status, note, st)() }
            },
        ) {
            // Only the details that are not null appear, one per line.
            Text(listOfNotNull(r.eventTitle, r.phone, r.email, r.birthDate, r.date).joinToString("\n"), color = DzNavy)
            // A stored status that is not in RegistrationStatus.all leaves the select showing
            // nothing, while status keeps that value until another one is picked.
            DzSelect(
                label = "Status",
                options = RegistrationStatus.all,
                selected = RegistrationStatus.all.firstOrNull { it.first == status.value },
                onSelect = { status.value = it.first },
                optionLabel = { it.second },
            )
            DzInput(note.value, { note.value = it }, label = "Bellik", singleLine = false)
        }
    }
    // DeleteRegistrationAction supplies the coroutine body itself and is passed as launch's block.
    del.value?.let { r ->
        DzConfirmDialog(
            title = L.delete,
            message = r.name ?: "",
            onConfirm = { del.value = null; scope.launch(block = DeleteRegistrationAction(repository, r, st)) },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}
