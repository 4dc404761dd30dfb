package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class StudentsRepository(
    private val api: ApiClient
) {
    suspend fun resetStudentPassword(
        id: Int,
        req: ResetStudentPasswordRequest?
    ): Result<ResetStudentPasswordResponse> = try {
        // The id goes into the path as is, so 42 gives /api/admin/students/42/reset-password.
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/students/$id/reset-password")) {
            header(HttpHeaders.Accept, "application/json")
            // A null request still sends the POST, but with no body and no Content-Type; only
            // Accept is set.
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
        }
        // The body is decoded from what handleResponse returns, not from the raw response.
        Result.success(api.handleResponse(response).body<ResetStudentPasswordResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun bulkPasswordSms(
        req: BulkPasswordSmsRequest?
    ): Result<BulkPasswordSmsResponse> = try {
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/students/bulk-password-sms")) {
            header(HttpHeaders.Accept, "application/json")
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
        }
        Result.success(api.handleResponse(response).body<BulkPasswordSmsResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

}
