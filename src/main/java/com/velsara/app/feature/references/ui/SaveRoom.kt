/*
 * Sends a room create or update request through the repository's HTTP client and turns the outcome
 * into a Result that is passed to report. Its lambda clears the creating and editing states and
 * increments state.reloadKey, and saving is cleared once report returns.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.RoomRef
import com.velsara.app.feature.references.data.RoomSave

import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

internal suspend fun saveRoom(
    ref: RoomRef?,
    repository: ReferencesRepository,
    body: RoomSave,
    state: RefState<RoomRef>,
    creating: MutableState<Boolean>,
    editing: MutableState<RoomRef?>,
    saving: MutableState<Boolean>
) {
    // New rooms are POSTed to the collection, existing ones PUT to their own id.
    val path = if (ref == null) "/rooms" else "/rooms/" + ref.id
    // The method follows the same null check as the path, so a null ref always pairs POST with the
    // collection path.
    val httpMethod = if (ref == null) HttpMethod.Post else HttpMethod.Put
    val result: Result<Unit> = try {
        val api = repository.api
        val address = ApiConfig.resolveUrl(repository.base + path)
        val response = api.client.request {
            url(address)
            header(HttpHeaders.Accept, "application/json")
            // The payload is sent with the type info of Any.
            val payload: Any? = body
            if (payload != null) {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
            method = httpMethod
        }
        // The response body is read as a String and discarded, so success depends only on this
        // call not throwing.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        // Any exception from resolving, sending or handling the request becomes a failure Result
        // instead of propagating.
        Result.failure(e)
    }
    report(result, "\u00DDatda saklandy") {
        creating.value = false
        editing.value = null
        state.reloadKey++
    }
    // Reset after report returns, whatever the result.
    saving.value = false
}
