/*
 * Sends a stage to the references API as a create or an update, then passes the outcome to report.
 * On success, the create and edit states are cleared and the list state's reloadKey changes;
 * savingState is reset in every case.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.StageRef
import com.velsara.app.feature.references.data.StageSave
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Creates a new stage (POST) or updates an existing one (PUT), then reports the outcome.
internal suspend fun stageSaveAction(
    ref: StageRef?,
    repo: ReferencesRepository,
    body: StageSave?,
    st: RefState<StageRef>,
    createState: MutableState<Boolean>,
    editState: MutableState<StageRef?>,
    savingState: MutableState<Boolean>,
) {
    // Any exception from building, sending or reading the request becomes a failure Result, so
    // report handles errors as well as success.
    val resR: Result<Unit> = try {
        val api = repo.api
        // A null ref selects the collection URL (base "/r" gives "/r/stages"); otherwise the id is
        // appended, e.g. "/r/stages/7".
        val url = ApiConfig.resolveUrl(
            if (ref == null) "${repo.base}/stages" else "${repo.base}/stages/${ref.id}"
        )
        val response = api.client.request(url) {
            header(HttpHeaders.Accept, "application/json")
            // A null body sends the request with no payload and no JSON content type.
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = if (ref == null) HttpMethod.Post else HttpMethod.Put
        }
        // The response text is read and discarded; only whether this throws matters.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
    report(
        resR,
        "Ýatda saklandy",
        {
            createState.value = false
            editState.value = null
            st.reloadKey++
        }
    )
    // Runs after report on both success and failure.
    savingState.value = false
}
