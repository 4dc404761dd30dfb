/*
 * Wraps two teacher and staff HTTP endpoints as suspend calls that return Result. Each call
 * resolves its path through ApiConfig, builds a request by hand, and executes it on the
 * ApiClient's client. It then passes the response through handleResponse before decoding the JSON
 * body. Any exception from building, sending, checking or decoding becomes Result.failure instead
 * of propagating.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class TeacherRepository(private val api: ApiClient) {
    suspend fun leaveCamp(): Result<TeacherOkResponse> =
        try {
            val url = ApiConfig.resolveUrl("/api/teacher/summer-camp/register")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // Leaving the camp sends DELETE to the same register path.
            builder.method = HttpMethod.Delete
            val response = HttpStatement(builder, api.client).execute()
            // The body is decoded only after handleResponse returns.
            Result.success(api.handleResponse(response).body<TeacherOkResponse>())
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getVendingQr(): Result<StaffQrDto> =
        try {
            // The map is empty, so the loop below appends nothing and the GET has no query string.
            val params: Map<String, Any?> = emptyMap()
            val url = ApiConfig.resolveUrl("/api/staff/vending/qr")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query parameters are sent.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<StaffQrDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
}
