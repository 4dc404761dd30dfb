/*
 * Loads test results from CmsRepository into a caller-supplied LoadState and shows them through a
 * generic loading, error and empty list wrapper, with confirmed deletion. The screen and every
 * TestResultRow share one nullable selection state: a row writes the item to delete, the screen
 * shows a dialog while that state is non-null, and confirming clears it before launching the
 * delete.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.TestResultItem

import kotlinx.coroutines.launch

/**
 * st is passed in rather than remembered here, so its state belongs to the caller; this function
 * only starts the load and reads its fields.
 */
@Composable
fun TestResultsScreen(repository: CmsRepository, st: LoadState<List<TestResultItem>>, onBack: () -> Unit) {
    // Remembered, so a pick survives recomposition; the same instance goes to every row, and null
    // means no dialog.
    val del = remember { mutableStateOf<TestResultItem?>(null) }
    val uri = LocalUriHandler.current
    // The delete is launched in this scope because a click handler cannot call suspending code
    // directly.
    val scope = rememberCoroutineScope()
    st.LoadWith { repository.getTestResults() }

    Column {
        // The count reads st.data directly, so it reflects the data st currently holds even while
        // the spinner or the error view is shown below.
        DzTopBar(L.testResults, onBack = onBack, count = st.data.size)
        LoadableScreen(state = st) { results ->
            items(results) { t ->
                TestResultRow(t, del, uri)
            }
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
                        // d comes from the let, so the id is still available after del.value has
                        // been cleared above.
                        toast(repository.deleteTestResult(d.id), "Pozuldy") { st.reload() }
                    }
                }) { DeleteLabel() }
            },
        )
    }
}

/**
 * A list for a [LoadState]: a spinner while the first load runs, the error with a retry, else the
 * [content]; a list that came back empty shows the empty state.
 */
@Composable
fun <T> LoadableScreen(state: LoadState<T>, content: LazyListScope.(T) -> Unit) {
    // Copied into a local so the null check below smart-casts it for DzErrorState.
    val error = state.error
    when {
        // An error wins over isLoading, and a reload without an error shows the spinner in place
        // of the old data.
        state.isLoading && error == null -> DzLoadingBox()
        error != null -> DzErrorState(error) { state.reload() }
        else -> LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only Collection data can count as empty: an empty List shows one EmptyListItem,
            // while a List of 3 or any non-collection T goes to content.
            if ((state.data as? Collection<*>)?.isEmpty() == true) item { EmptyListItem() } else content(state.data)
        }
    }
}

/** Slot content that intentionally draws nothing. */
@Composable
private fun EmptyContent() {
}

@Composable
internal fun RefreshIcon() {
    Icon(Icons.Default.Refresh, L.refresh, tint = DzNavy)
}

@Composable
internal fun OpenInNewIcon() {
    Icon(Icons.Default.OpenInNew, "Saýty görmek", tint = DzNavy)
}

@Composable
private fun LazyItemScope.EmptyListItem() {
    // A LazyColumn item is measured with unbounded height, so the empty state is given a set
    // height.
    DzEmptyState(L.empty, modifier = Modifier.height(240.dp))
}
