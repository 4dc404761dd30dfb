/*
 * Manages the site's translation strings. A search field, category chips and a
 * missing-translations switch all feed the loader, and each change sets its state and then
 * reloads. The top bar shows totals from the last response and runs a sync guarded by a flag. It
 * also starts an empty item for adding and offers exports, which are shared as files or reported
 * as errors. Adding and editing share one form, whose fields are local state keyed on the item.
 * Saving and deleting go to helpers that receive the LoadState.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.LocalizationItem
import com.velsara.app.feature.cms.data.LocalizationResponse
import kotlinx.coroutines.launch

/** The site's strings: search, filter by category or missing translations, add, edit, delete, sync to .resx, export. */
@Composable
fun LocalizationScreen(repository: CmsRepository, onBack: () -> Unit) {
    // The query is passed unchanged to every load.
    val q = remember { mutableStateOf("") }
    // The empty string means no category; it is also the first chip option, shown with the all
    // label.
    val category = remember { mutableStateOf("") }
    val missing = remember { mutableStateOf(false) }
    val st = remember { LoadState(LocalizationResponse()) }
    st.LoadWith { repository.getLocalization(q.value, category.value, missing.value) }
    val scope = rememberCoroutineScope()
    val edit = remember { mutableStateOf<LocalizationItem?>(null) }
    val del = remember { mutableStateOf<LocalizationItem?>(null) }
    // Set to true before the sync launches and handed to syncLocalization; the sync button stays
    // disabled while it is true, so a second tap cannot start another sync.
    val syncing = remember { mutableStateOf(false) }
    // Read on every recomposition, so the subtitle totals and the category chips follow each
    // loaded response.
    val d = st.data

    Column {
        DzTopBar(L.localization, subtitle = "Jemi: ${d.totalCount} · RU ýok: ${d.missingRuCount} · TK ýok: ${d.missingTkCount}", onBack = onBack) {
            IconButton(onClick = { syncing.value = true; scope.launch { syncLocalization(repository, st, syncing) } }, enabled = !syncing.value) { SyncIcon() }
            // A fresh LocalizationItem opens the form in add mode. In the export menu below,
            // success passes the result to DzFiles.share and failure goes to DzMessenger.error.
            IconButton(onClick = { edit.value = LocalizationItem() }) { Icon(Icons.Default.Add, L.add, tint = DzNavy) }
            // Both languages' .resx in SharedResources.zip, or one language's strings as JSON.
            DzOverflowMenu(listOf("zip" to "SharedResources.zip (.resx)", "json-tk" to "JSON (TK)", "json-ru" to "JSON (RU)").map { (format, label) ->
                DzAction(label, Icons.Default.Download) { scope.launch { repository.exportLocalization(format).onSuccess { DzFiles.share(it) }.onFailure { DzMessenger.error(it) } } }
            })
        }
        Column(Modifier.padding(horizontal = 16.dp)) {
            // Each keystroke sets the query and reloads, so a load is requested per character
            // typed.
            DzSearchField(q.value, { q.value = it; st.reload() })
            // The options are the empty string followed by the categories of the last response;
            // for example, categories a and b give the chips all, a and b.
            DzFilterChips(
                options = listOf("") + d.categories,
                selected = category.value,
                onSelect = { category.value = it; st.reload() },
                label = { it.ifEmpty { "Ählisi" } },
            )
            // Switching sets the flag and reloads, so the list narrows to items lacking a
            // translation.
            DzSwitchRow("Diňe terjimesi ýoklar", missing.value, { missing.value = it; st.reload() })
        }
        LoadableScreen(st) { data ->
            items(data.items.size) { i -> LocalizationItemContent(i, data.items, edit, del) }
        }
    }
    // The field states are keyed on the item, so opening another item resets them; a new item
    // starts from LocalizationItem's defaults, with nulls shown as empty text.
    edit.value?.let { item ->
        val key = remember(item) { mutableStateOf(item.key) }
        val cat = remember(item) { mutableStateOf(item.category.orEmpty()) }
        val tk = remember(item) { mutableStateOf(item.valueTk.orEmpty()) }
        val ru = remember(item) { mutableStateOf(item.valueRu.orEmpty()) }
        // An id above 0 marks a stored item and gives the edit title. Saving needs only a
        // non-blank key, so the category and both translations may be empty. The form closes
        // first, and the typed values travel as state objects to saveLocalizationAndNotify.
        DzFormSheet(
            title = if (item.id > 0) L.edit else L.add,
            onDismiss = { edit.value = null },
            confirmEnabled = key.value.isNotBlank(),
            onConfirm = {
                edit.value = null
                scope.launch { saveLocalizationAndNotify(repository, item, key, cat, tk, ru, st) }
            },
        ) {
            // The key is the only required field and the one shown in the delete dialog.
            DzInput(key.value, { key.value = it }, label = "Açar", required = true)
            DzInput(cat.value, { cat.value = it }, label = "Kategoriýa")
            DzInput(tk.value, { tk.value = it }, label = "TK", singleLine = false)
            DzInput(ru.value, { ru.value = it }, label = "RU", singleLine = false)
        }
    }
    del.value?.let { item ->
        DzConfirmDialog(
            title = L.delete,
            message = item.key,
            onConfirm = { del.value = null; scope.launch { deleteLocalizationAndNotify(repository, item, st) } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}
