package com.velsara.app.feature.students.data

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

class StudentsRepository(
    private val api: ApiClient = ApiClient
) {

    /** Reject an avatar request with the given reason */
    suspend fun rejectAvatarRequest(id: Int, reason: String): Result<Unit> {
        // Any exception from building, sending, handleResponse or reading the body is returned as
        // Result.failure, so callers never get a throw.
        return try {
            val path = "/api/admin/students/avatar-requests/$id/reject"
            val request = RejectAvatarRequest(reason)
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The JSON content type is set on the request together with the body, so the body goes
            // out declared as JSON.
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            // Success is reported only after handleResponse and the body read both return without
            // throwing.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // view a student's vending card
    suspend fun getVendingCard(studentId: Int): Result<AdminVendingCardDto> {
        return try {
            val path = "/api/admin/students/$studentId/vending-card"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query values are sent
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            // A body that cannot be decoded into AdminVendingCardDto ends up in the catch as a
            // failure.
            val resp = api.handleResponse(response).body<AdminVendingCardDto>()
            Result.success(resp)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
