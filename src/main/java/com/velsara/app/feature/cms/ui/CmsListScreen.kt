package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalUriHandler

import com.velsara.app.core.i18n.L
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.TestResultItem

import kotlinx.coroutines.launch

/**
 * Lists test results. A row's delete action only marks the item, and deletion runs after the
 * dialog is confirmed.
 */
@Composable
fun TestResultsScreen(repository: CmsRepository, st: LoadState<List<TestResultItem>>) {
    // Null means no dialog is shown. Rows set it, and both dismiss and confirm clear it.
    val del = remember { mutableStateOf<TestResultItem?>(null) }
    val uri = LocalUriHandler.current
    val scope = rememberCoroutineScope()

    LoadableScreen(state = st) { results ->
        items(results) { t ->
            TestResultRow(t, del, uri)
        }
    }

    // A result picked for deletion is removed only after confirmation; the list reloads on success.
    del.value?.let { d ->
        AlertDialog(
            onDismissRequest = { del.value = null },
            confirmButton = {
                TextButton(onClick = {
                    del.value = null
                    scope.launch {
                        // Uses the captured item d, because del was already cleared so the dialog
                        // closes at once.
                        toast(repository.deleteTestResult(d.id), "Pozuldy") { st.reload() }
                    }
                }) { Text(L.delete) }
            },
        )
    }
}
