package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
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

/**
 * CMS repository: suspending calls that mark a feedback entry as read and
 * that delete a feedback entry, both reached through the API client and the
 * base address.
 */
class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    /**
     * Any exception raised while resolving, sending or reading comes back as Result.failure
     * instead of being thrown. The id goes into the path unchecked, so zero or negative ids reach
     * the server as they are.
     */
    suspend fun markFeedbackRead(id: Int): Result<Unit> =
        try {
            val path = "$base/feedback/$id/mark-read"
            // This payload is never null, so the POST always carries a JSON content type and an
            // empty map as its body.
            val payload: Any? = emptyMap<String, String>()
            val requestUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                if (payload != null) {
                    contentType(ContentType.Application.Json)
                    setBody(payload)
                }
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            // The body is read as a string and discarded; only success matters.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * The DELETE sends no body, so it sets no content type.
     */
    suspend fun deleteFeedback(id: Int): Result<Unit> =
        try {
            val path = "$base/feedback/$id"
            val requestUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, api.client).execute()
            // The body is read as a string and discarded; only success matters.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
}
