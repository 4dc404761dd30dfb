/*
 * Suspending action that deletes a single registration by its id through the repository, then
 * reports the outcome.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.RegistrationItem
import com.velsara.app.feature.cms.data.RegistrationsResponse

import kotlinx.coroutines.CoroutineScope

internal class DeleteRegistrationAction(
    private val repository: CmsRepository,
    private val registration: RegistrationItem,
    private val state: LoadState<RegistrationsResponse>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = repository.deleteRegistration(registration.id)
        // The delete result goes to toast together with a callback that reloads the registrations
        // state.
        toast(result, "Pozuldy") { state.reload() }
    }
}
