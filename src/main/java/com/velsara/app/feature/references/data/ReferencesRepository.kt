/*
 * Sends admin reference-data requests under one base path, keyed by a type segment and, for single
 * records, an integer id. Each request runs inside call, which turns thrown exceptions into a
 * failed Result while letting cancellation escape. Each builds its URL with ApiConfig.resolveUrl,
 * asks for JSON, and passes the response to api.handleResponse before reading the body. Writes
 * return Unit, while list and the ladder autofill decode typed results.
 */
package com.velsara.app.feature.references.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

/** Generic CRUD over /api/admin/references/{type}. Body is sent as arbitrary JSON. */
class ReferencesRepository(@PublishedApi internal val api: ApiClient) {
    /**
     * PublishedApi lets the public inline functions reach this internal path and the internal api
     * property.
     */
    @PublishedApi
    internal val base = "/api/admin/references"

    /** Runs [block], wrapping its value or any thrown [Exception] in a [Result]. */
    suspend inline fun <T> call(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of surfacing as an ordinary
        // failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Inline and reified so body can decode List<T> with its real element type; type "subjects"
     * requests $base/subjects through resolveUrl.
     */
    suspend inline fun <reified T> list(type: String): Result<List<T>> = call {
        val response = api.client.get(ApiConfig.resolveUrl("$base/$type")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<List<T>>()
    }

    suspend fun <B> create(type: String, body: B): Result<Unit> = call {
        val response = api.client.post(ApiConfig.resolveUrl("$base/$type")) {
            header(HttpHeaders.Accept, "application/json")
            // A null body sends the request with no payload and no JSON content type.
            if (body != null) {
                contentType(ContentType.Application.Json)
                // B is not reified, so the body is handed over typed as Any.
                setBody<Any>(body)
            }
        }
        // The response text is read and dropped, so the call yields Unit once reading succeeds.
        api.handleResponse(response).body<String>()
        Unit
    }

    suspend fun <B> update(type: String, id: Int, body: B): Result<Unit> = call {
        val response = api.client.put(ApiConfig.resolveUrl("$base/$type/$id")) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
        }
        api.handleResponse(response).body<String>()
        Unit
    }

    suspend fun delete(type: String, id: Int): Result<Unit> = call {
        val response = api.client.delete(ApiConfig.resolveUrl("$base/$type/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<String>()
        Unit
    }

    suspend fun toggleStatus(type: String, id: Int): Result<Unit> = call {
        val response = api.client.patch(ApiConfig.resolveUrl("$base/$type/$id/toggle-status")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<String>()
        Unit
    }

    suspend fun autofillSubjectLadder(): Result<LadderAutofillResult> = call {
        val response = api.client.post(ApiConfig.resolveUrl("$base/subjects/ladder/autofill")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<LadderAutofillResult>()
    }
}
