/*
 * Saves a shift: with no existing ref it POSTs to the shifts collection, otherwise it PUTs to that
 * shift's id path, then hands the outcome to report. Any exception from building or executing the
 * request becomes a failed Result instead of propagating. On success the report callback clears
 * the create flag and the edited ref and bumps the state's reload key; the saving flag is cleared
 * afterward in either case.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.ShiftRef
import com.velsara.app.feature.references.data.ShiftSave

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

internal suspend fun shiftsScreenSave(ref: ShiftRef?, repository: ReferencesRepository, body: ShiftSave?, state: RefState<ShiftRef>, createDelegate: MutableState<Boolean>, editDelegate: MutableState<ShiftRef?>, savingDelegate: MutableState<Boolean>) {
    val result: Result<Unit> = try {
        val api = repository.api
        // For example, a ref with id 7 targets base/shifts/7, while a null ref targets
        // base/shifts.
        val path = if (ref == null) "${repository.base}/shifts" else "${repository.base}/shifts/${ref.id}"
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        // A null body sends neither a content type nor a payload.
        if (body != null) {
            builder.contentType(ContentType.Application.Json)
            // The body is sent with the type information of Any.
            builder.setBody<Any>(body)
        }
        builder.method = if (ref == null) HttpMethod.Post else HttpMethod.Put
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // The body is read as text and discarded; only reaching this line without an exception
        // counts as success.
        response.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
    report(result, "Ýatda saklandy") {
        createDelegate.value = false
        editDelegate.value = null
        state.reloadKey = state.reloadKey + 1
    }
    // This runs after report for both success and failure.
    savingDelegate.value = false
}
