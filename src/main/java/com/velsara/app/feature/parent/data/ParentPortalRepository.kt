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

// Repository that talks to the parent portal API.
class ParentPortalRepository(
    private val api: ApiClient,
) {
    /**
     * Any Exception thrown by block, including from handleResponse or body decoding, is returned
     * as Result.failure instead of being thrown. Because call is inline, block can call suspend
     * functions.
     */
    private suspend inline fun <T> call(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun requestPasswordSms(phone: String): Result<ParentRequestPasswordSmsResponse> =
        call {
            val path = "/api/admin/auth/parent-request-password-sms"
            // Whitespace around the phone number is trimmed before it is sent.
            val request = ParentRequestPasswordSmsRequest(phone = phone.trim())
            val builder = HttpRequestBuilder().apply {
                url(ApiConfig.resolveUrl(path))
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                // The body is passed as Any, so its runtime type drives serialization.
                setBody<Any>(request)
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            api.handleResponse(response).body<ParentRequestPasswordSmsResponse>()
        }

    suspend fun getOverview(): Result<ParentOverviewResponseDto> = call {
        val path = "/api/parent/overview"
        // With an empty map, no query parameters are appended.
        val query = emptyMap<String, Any?>()
        val builder = HttpRequestBuilder().apply {
            // The URL must be set before parameters are appended, because url() replaces the
            // builder's URL and any parameters already added.
            url(ApiConfig.resolveUrl(path))
            // Only non-null query values are sent.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        api.handleResponse(response).body<ParentOverviewResponseDto>()
    }
}
