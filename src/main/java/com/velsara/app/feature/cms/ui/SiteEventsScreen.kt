/*
 * Lists the events shown on the site, with their count in the top bar. It opens a form for a new
 * event or an existing one and confirms each delete. Each card sets the screen's edit or delete
 * state through actions remembered per item. The form keeps its own copy of the event. For a saved
 * event it fetches the full record before saving is enabled. Saving and deleting run on the
 * screen's coroutine scope, which stays alive after the form or dialog closes, and a successful
 * save reloads the list.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.SiteEventItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The events shown on the site: add one, edit one with its poster, delete. */
@Composable
fun SiteEventsScreen(repository: CmsRepository, onBack: () -> Unit) {
    val st = remember { LoadState<List<SiteEventItem>>(emptyList()) }
    st.LoadWith { repository.getSiteEvents() }
    val scope = rememberCoroutineScope()
    val edit = remember { mutableStateOf<SiteEventItem?>(null) }
    val del = remember { mutableStateOf<SiteEventItem?>(null) }

    Column {
        // The count is the size of the loaded list, 0 until the first load ends.
        DzTopBar(L.siteEvents, onBack = onBack, count = st.data.size) {
            IconButton(onClick = { edit.value = SiteEventItem() }) { Icon(Icons.Default.Add, L.add, tint = DzNavy) }
        }
        LoadableScreen(st) { events ->
            items(events.size) { i -> SiteEventItemContent(i, events, edit, del) }
        }
    }
    // The form closes by clearing edit; the add button opens it on SiteEventItem's defaults.
    edit.value?.let { SiteEventForm(repository, it, st, scope) { edit.value = null } }
    del.value?.let { e ->
        DzConfirmDialog(
            title = L.delete,
            message = e.titleTk,
            onConfirm = { del.value = null; scope.launch { deleteSiteEventAndToast(repository, e, st) } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}

/** One event: poster, titles, date and place, published badge, edit and delete. */
@Composable
internal fun ColumnScope.SiteEventCardContent(item: SiteEventItem, editState: MutableState<SiteEventItem?>, deleteState: MutableState<SiteEventItem?>) {
    // Aligned to the top so the poster and the badge column start level with the first title line.
    Row(verticalAlignment = Alignment.Top) {
        DzRemoteImage(item.imageUrl, Modifier.size(64.dp).clip(RoundedCornerShape(6.dp)))
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(item.titleTk, color = DzNavy, fontWeight = FontWeight.Bold, maxLines = 2)
            item.titleRu?.takeIf { it.isNotBlank() }?.let { Text(it, color = DzMuted, fontSize = 12.sp, maxLines = 1) }
            // Date and place are joined by a middle dot, so date D and place P give "D · P". A
            // blank place leaves D alone, and a missing date leaves only the place.
            Text(listOfNotNull(item.eventDate, item.locationTk?.takeIf { it.isNotBlank() }).joinToString(" · "), color = DzMuted, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            DzBadge(if (item.isPublished) "Çap edilen" else "Gizlin", if (item.isPublished) BadgeColor.SUCCESS else BadgeColor.NEUTRAL)
            // remember(item) reuses the same action objects while the item stays the same, and
            // each one only stores this item into the edit or delete state.
            DzMoreActionsButton(
                item.titleTk,
                listOf(
                    DzAction(L.edit, Icons.Default.Edit, onClick = remember(item) { SiteEventEditAction(item, editState) }),
                    DzAction(L.delete, Icons.Default.Delete, destructive = true, onClick = remember(item) { SiteEventDeleteAction(item, deleteState) }),
                ),
            )
        }
    }
}

/** The form of a new event ([start] with id 0) or of a saved one, which is loaded again first; the screen's [scope] saves it after the form closes. */
@Composable
private fun SiteEventForm(repository: CmsRepository, start: SiteEventItem, st: LoadState<List<SiteEventItem>>, scope: CoroutineScope, onClose: () -> Unit) {
    // A working copy keyed on start; each field edit replaces it with a modified copy.
    val e = remember(start) { mutableStateOf(start) }
    // eventDateRaw is split by position. For a value shaped like yyyy-MM-ddTHH:mm:ss, the first 10
    // characters give yyyy-MM-dd, and skipping 11 then taking 5 gives HH:mm.
    val date = remember(start) { mutableStateOf(start.eventDateRaw?.take(10).orEmpty()) }
    // A missing raw value, or one with nothing after the date, falls back to "10:00".
    val time = remember(start) { mutableStateOf(start.eventDateRaw?.drop(11)?.take(5)?.ifBlank { null } ?: "10:00") }
    val image = remember(start) { mutableStateOf<PickedFile?>(null) }
    // A saved event is shown once it is loaded again; a new one at once.
    val loaded = remember(start) { mutableStateOf(start.id <= 0) }
    // Runs once per start. A failed fetch shows the error and closes the form, so a saved event's
    // fields are shown only from the fetched record.
    LaunchedEffect(start) {
        if (start.id > 0) repository.getSiteEvent(start.id).onSuccess {
            e.value = it
            date.value = it.eventDateRaw?.take(10).orEmpty()
            // Keeps the time already in the field when the fetched value has no time part.
            time.value = it.eventDateRaw?.drop(11)?.take(5)?.ifBlank { null } ?: time.value
            loaded.value = true
        }.onFailure { DzMessenger.error(it); onClose() }
    }
    val pick = rememberSingleFilePicker(DzPickType.IMAGE) { image.value = it }
    val v = e.value
    // Saving needs the load to be done, a Turkmen title and a date; the time text is not checked.
    // The form closes before the save is launched on the screen's scope, so closing does not
    // cancel the save.
    DzFormSheet(
        title = if (start.id > 0) L.edit else L.siteEvents,
        onDismiss = onClose,
        confirmEnabled = loaded.value && v.titleTk.isNotBlank() && date.value.isNotBlank(),
        onConfirm = {
            onClose()
            scope.launch {
                // A null id asks for a new event, and date and time are joined with a T, so
                // yyyy-MM-dd and 10:00 give yyyy-MM-ddT10:00. The picked poster goes along, or
                // null when none was picked, and the list reloads after a success.
                repository.saveSiteEvent(start.id.takeIf { it > 0 }, e.value, "${date.value}T${time.value}", image.value)
                    .toast("Ýatda saklandy") { st.reload() }
            }
        },
    ) {
        // Until the saved event arrives, the sheet shows only a loading box.
        if (!loaded.value) { DzLoadingBox(); return@DzFormSheet }
        // Each input copies v, the value read in this composition, into e; the state change
        // recomposes the form with the new value.
        DzInput(v.titleTk, { e.value = v.copy(titleTk = it) }, label = "Ady (TK)", required = true)
        DzInput(v.titleRu.orEmpty(), { e.value = v.copy(titleRu = it) }, label = "Ady (RU)")
        DzInput(v.descriptionTk.orEmpty(), { e.value = v.copy(descriptionTk = it) }, label = "Beýany (TK)", singleLine = false)
        DzInput(v.descriptionRu.orEmpty(), { e.value = v.copy(descriptionRu = it) }, label = "Beýany (RU)", singleLine = false)
        DzInput(v.locationTk.orEmpty(), { e.value = v.copy(locationTk = it) }, label = "Ýeri (TK)")
        DzInput(v.locationRu.orEmpty(), { e.value = v.copy(locationRu = it) }, label = "Ýeri (RU)")
        DzDatePicker("Senesi", date.value, { date.value = it })
        DzInput(time.value, { time.value = it }, label = "Wagty (sagat:minut)")
        DzSwitchRow("Çap edilen", v.isPublished, { e.value = v.copy(isPublished = it) })
        // The button shows the picked file's name once a poster is chosen.
        DzButton(image.value?.name ?: "Afişa saýla", pick, outlined = true)
    }
}
