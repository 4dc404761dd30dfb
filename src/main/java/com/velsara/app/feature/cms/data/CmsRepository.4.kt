package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/**
 * Wraps every request in a Result, so failures from the network, the response check or body
 * decoding come back as Result.failure instead of being thrown.
 */
class CmsRepository(
    private val api: ApiClient,
    private val base: String
) {
    // ---- Comments ----
    suspend fun deleteComment(id: Int): Result<Unit> = try {
        val requestUrl = ApiConfig.resolveUrl("$base/comments/$id")
        val builder = HttpRequestBuilder().apply {
            url(requestUrl)
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Delete
        }
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // The body is read and must be a non-null string, but its content is not used
        response.call.bodyNullable(typeInfo<String>()) as String
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- Feedback ----
    suspend fun getFeedback(unread: Boolean): Result<FeedbackResponse> = try {
        val qs: Map<String, Any?> = mapOf("unread" to unread)
        val requestUrl = ApiConfig.resolveUrl("$base/feedback")
        val builder = HttpRequestBuilder().apply {
            url(requestUrl)
            // Only non-null values become query parameters
            for ((key, value) in qs) {
                if (value != null) {
                    // A Boolean becomes "true" or "false", so unread = false still sends
                    // unread=false rather than dropping the parameter.
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // A null body fails the non-null cast, and the catch below reports that as a failure.
        Result.success(response.call.bodyNullable(typeInfo<FeedbackResponse>()) as FeedbackResponse)
    } catch (e: Exception) {
        Result.failure(e)
    }

}
