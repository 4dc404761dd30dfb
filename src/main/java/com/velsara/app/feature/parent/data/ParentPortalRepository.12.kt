package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Each call returns a Result instead of throwing. Any Exception from sending the request, from
 * handleResponse or from decoding the body becomes Result.failure.
 */
class ParentPortalRepository(private val api: ApiClient) {

    /**
     * Admin: bulk SMS password to parents.
     * POST /api/admin/parents/bulk-password-sms
     */
    suspend fun bulkPasswordSms(req: BulkParentPasswordSmsRequest): Result<BulkParentPasswordSmsResponseDto> = try {
        val response: HttpResponse = api.client.post(ApiConfig.resolveUrl("/api/admin/parents/bulk-password-sms")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is sent with a generic Any type info
            setBody<Any>(req)
        }
        // The DTO is decoded only after handleResponse returns. If it throws, decoding is skipped
        // and that exception becomes the failure.
        Result.success(api.handleResponse(response).body<BulkParentPasswordSmsResponseDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Fetches the current and next stages.
     * GET /api/admin/parents/current-next-stages
     */
    suspend fun getCurrentAndNextStages(): Result<CurrentNextStagesResponseDto> = try {
        val params: Map<String, Any?> = emptyMap()
        // With params empty, no query parameters are appended, so the resolved URL is sent
        // unchanged.
        val response: HttpResponse = api.client.get(ApiConfig.resolveUrl("/api/admin/parents/current-next-stages")) {
            // Only non-null query parameters are appended
            params.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<CurrentNextStagesResponseDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
