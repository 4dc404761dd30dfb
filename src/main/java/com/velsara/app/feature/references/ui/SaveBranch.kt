/*
 * Sends a branch to the server, creating it when existing is null and updating it otherwise, and
 * hands the outcome to report. The Ktor request is built by hand, and every exception is turned
 * into a failure Result, so report sees both outcomes. The lambda passed to report clears
 * createState and editState and bumps st.reloadKey, and saving is reset once report returns.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.BranchRef
import com.velsara.app.feature.references.data.BranchSave
import com.velsara.app.feature.references.data.ReferencesRepository
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

internal suspend fun saveBranch(
    existing: BranchRef?,
    repository: ReferencesRepository,
    payload: BranchSave?,
    st: RefState<BranchRef>,
    createState: MutableState<Boolean>,
    editState: MutableState<BranchRef?>,
    saving: MutableState<Boolean>,
) {
    report(
        try {
            val api = repository.api
            // An existing branch's id is appended, so base "/refs" and id 7 give
            // "/refs/branches/7".
            val path = existing?.let { "${repository.base}/branches/${it.id}" }
                ?: "${repository.base}/branches"
            val builder = HttpRequestBuilder()
            builder.url(ApiConfig.resolveUrl(path))
            builder.header(HttpHeaders.Accept, "application/json")
            // A null payload sends the request with no body and no content type.
            if (payload != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody<Any>(payload)
            }
            // New branches are created with POST, existing ones are updated with PUT.
            builder.method = if (existing == null) HttpMethod.Post else HttpMethod.Put
            // The response passes through api.handleResponse before its body is read as text and
            // discarded.
            val response = api.handleResponse(HttpStatement(builder, api.client).execute())
            response.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            // Exceptions thrown by building, sending or handleResponse become a failure Result
            // instead of propagating.
            Result.failure(e)
        },
        "\u00ddatda saklandy",
        {
            createState.value = false
            editState.value = null
            st.reloadKey++
        },
    )
    // Reset whether the save succeeded or failed.
    saving.value = false
}
