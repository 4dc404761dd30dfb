/*
 * Creates a ParentPortalStore bound to the composition's coroutine scope. The same instance is
 * kept across recompositions, and a new one is built when the repository changes.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.feature.parent.data.ParentPortalRepository

@Composable
fun rememberParentPortalStore(repository: ParentPortalRepository): ParentPortalStore {
    val scope = rememberCoroutineScope()
    return remember(repository) { ParentPortalStore(repository, scope) }
}
