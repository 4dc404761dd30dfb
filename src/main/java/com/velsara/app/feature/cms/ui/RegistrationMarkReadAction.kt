/*
 * Builds a click callback that launches a coroutine asking the repository to mark a registration
 * as read, then passes the result to toast.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.RegistrationItem
import com.velsara.app.feature.cms.data.RegistrationsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * toast gets the text "Bellendi" and a lambda that calls st.reload(); since remember is keyed only
 * on r, scope, repository and st come from the composition that created it.
 */
@Composable
internal fun RegistrationMarkReadAction(scope: CoroutineScope, repository: CmsRepository, r: RegistrationItem, st: LoadState<RegistrationsResponse>): () -> Unit = remember(r) { { scope.launch { toast(repository.markRegistrationRead(r.id), "Bellendi") { st.reload() } } } }
