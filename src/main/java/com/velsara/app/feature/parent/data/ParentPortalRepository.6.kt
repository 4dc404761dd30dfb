package com.velsara.app.feature.parent.data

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

// Parent portal API calls: fetching the parent's events and registering a child for an event.
class ParentPortalRepository(
    private val api: ApiClient,
) {
    suspend fun getEvents(): Result<ParentEventsResponseDto> = try {
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl("/api/parent/events")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Only non-null query parameters are sent
            params.forEach { (key, value) ->
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        // The body is decoded from the response that handleResponse returns, so its check runs
        // before any decoding.
        Result.success(api.handleResponse(response).body<ParentEventsResponseDto>())
    } catch (e: Exception) {
        // Any exception from building, sending, checking or decoding becomes a failed Result here.
        // Callers get a failure value instead of a thrown exception.
        Result.failure(e)
    }

    /**
     * eventId goes into the path and studentId into the JSON body. Both are Ints, so the path
     * needs no escaping.
     */
    suspend fun registerChildForEvent(eventId: Int, studentId: Int): Result<ParentRegisterResponseDto> = try {
        val request = ParentChildActionRequest(studentId)
        val resolvedUrl = ApiConfig.resolveUrl("/api/parent/events/$eventId/register")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ParentRegisterResponseDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
