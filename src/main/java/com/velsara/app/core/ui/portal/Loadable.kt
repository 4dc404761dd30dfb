/*
 * Wraps one suspend fetch in Compose state so a screen can show data, an error or a loading box.
 * Loadable runs the fetch in the given scope and stores the outcome in observable fields, and
 * LoadableContent reads those fields to decide what to draw, calling reload again on retry.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Minimal fetch/loading/error holder: the value, error and loading state of one fetch,
 * run in the given [CoroutineScope].
 */
class Loadable<T>(private val scope: CoroutineScope, private val fetch: suspend () -> Result<T>) {
    var value: T? by mutableStateOf(null)
        private set
    var error: String? by mutableStateOf(null)
        private set
    var loading: Boolean by mutableStateOf(false)
        private set

    fun ensure() {
        // Only the first call fetches. A stored value or a fetch already running makes this do
        // nothing, but after a failure the value stays null, so a later call tries again.
        if (value == null && !loading) reload()
    }

    fun reload(onDone: () -> Unit = {}) {
        // At most one fetch runs at a time. A call made while loading is dropped, and its onDone
        // never runs.
        if (loading) return
        loading = true
        error = null
        scope.launch {
            val r = fetch()
            r.onSuccess { value = it }
            // A failure leaves any earlier value in place.
            r.onFailure { error = it.message ?: L.networkError }
            loading = false
            onDone()
        }
    }

    /** Re-fetch only if this has ever been loaded (a value or an error present). */
    fun refreshIfUsed() {
        if (value != null || error != null) reload()
    }
}

/** Shows the content, an error with retry, or a loading box, depending on the state of [data]. */
@Composable
fun <T> LoadableContent(
    data: Loadable<T>,
    height: Dp = 160.dp,
    itemMinHeight: Dp? = null,
    skeletonHeight: Dp? = null,
    content: @Composable (T) -> Unit,
) {
    val height = itemMinHeight ?: skeletonHeight ?: height
    val v = data.value
    val e = data.error
    when {
        // A value is checked before an error, so a failed refresh still shows the old content.
        v != null -> content(v)
        e != null -> DzErrorState(e, onRetry = { data.reload() })
        else -> Box(Modifier.fillMaxWidth().height(height), contentAlignment = Alignment.TopStart) {
            DzLoadingBox(label = L.loading)
        }
    }
}
