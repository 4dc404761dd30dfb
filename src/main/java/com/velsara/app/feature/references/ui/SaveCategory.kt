/*
 * Sends a create or update request for a category through the repository's Ktor client, then
 * updates Compose state from the outcome. A null ref selects POST to the categories path,
 * otherwise PUT to that path plus ref.id. Any exception in building or running the request becomes
 * a failed Result, which goes to report together with a block that clears createState and
 * editState and increments st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.CategoryRef
import com.velsara.app.feature.references.data.CategorySave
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

internal suspend fun saveCategory(
    ref: CategoryRef?,
    repository: ReferencesRepository,
    save: CategorySave?,
    st: RefState<CategoryRef>,
    createState: MutableState<Boolean>,
    editState: MutableState<CategoryRef?>,
    savingState: MutableState<Boolean>,
) {
    val result: Result<Unit> = try {
        // New categories are posted, existing ones are replaced by id.
        val method = if (ref == null) HttpMethod.Post else HttpMethod.Put
        // For example, an id of 7 gives base/categories/7.
        val endpoint = if (ref == null) "${repository.base}/categories" else "${repository.base}/categories/${ref.id}"
        val api = repository.api
        val url = ApiConfig.resolveUrl(endpoint)
        val client = api.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        // With a null save, the request carries no body and no Content-Type header.
        if (save != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(save)
        }
        builder.method = method
        val response = HttpStatement(builder, client).execute()
        // The body is read as a String and discarded; only whether this throws affects the result.
        api.handleResponse(response).call.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
    report(
        result,
        "Ýatda saklandy",
    ) {
        createState.value = false
        editState.value = null
        st.reloadKey += 1
    }
    // This runs after report for both success and failure, so the saving flag is always cleared.
    savingState.value = false
}
