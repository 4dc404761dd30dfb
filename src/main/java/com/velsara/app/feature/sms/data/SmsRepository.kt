/*
 * Wraps the admin SMS endpoints of the backend in suspend calls that each return a Result. Every
 * method builds a URL under the shared base path with ApiConfig.resolveUrl and sends it through
 * the shared Ktor client. It then passes the response through api.handleResponse before decoding
 * the body. Any exception along that path, whether from the network, handleResponse or decoding,
 * becomes Result.failure through the private call helper.
 */
package com.velsara.app.feature.sms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

class SmsRepository(private val api: ApiClient) {

    /**
     * Prefix for every endpoint; ids are appended as path segments, so retry(42) posts to
     * "/api/admin/sms/42/retry".
     */
    private val base = "/api/admin/sms"

    // Runs the block and turns any thrown exception into a failed Result.
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getHistory(
        page: Int,
        pageSize: Int,
        search: String?,
        status: Int?,
        category: String?,
        dateFrom: String?,
        dateTo: String?,
    ): Result<SmsHistoryResponseDto> = call {
        // With page 2, pageSize 20 and every other argument null, only page=2 and pageSize=20
        // reach the query string.
        val query = mapOf(
            "page" to page,
            "pageSize" to pageSize,
            "search" to search?.takeIf { it.isNotBlank() },
            "status" to status,
            "category" to category,
            "dateFrom" to dateFrom,
            "dateTo" to dateTo,
        )
        val response = api.client.get(ApiConfig.resolveUrl("$base/history")) {
            // Only non-null values become query parameters.
            query.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // handleResponse runs before decoding, so its result, not the raw response, is what gets
        // decoded.
        api.handleResponse(response).body<SmsHistoryResponseDto>()
    }

    suspend fun getGatewayStatus(): Result<SmsGatewayStatusDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("$base/gateway-status")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<SmsGatewayStatusDto>()
    }

    suspend fun getDeviceConfig(): Result<SmsDeviceConfigDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("$base/device-config")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<SmsDeviceConfigDto>()
    }

    suspend fun createDeviceKey(): Result<String> = call {
        // The endpoint gets an empty map as its JSON body rather than no body.
        val body = emptyMap<String, String>()
        val response = api.client.post(ApiConfig.resolveUrl("$base/device-config/new-key")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(body)
        }
        // Only the apiKey field of the decoded reply is returned to the caller.
        api.handleResponse(response).body<SmsNewKeyDto>().apiKey
    }

    suspend fun sendSingle(req: SendSingleSmsRequest): Result<Unit> = call {
        val response = api.client.post(ApiConfig.resolveUrl("$base/send-single")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
        }
        // The body is read as text and discarded, so success means only that handleResponse and
        // reading did not throw.
        api.handleResponse(response).body<String>()
        Unit
    }

    suspend fun retry(id: Int): Result<Unit> = call {
        val body = emptyMap<String, String>()
        val response = api.client.post(ApiConfig.resolveUrl("$base/$id/retry")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(body)
        }
        api.handleResponse(response).body<String>()
        Unit
    }

    suspend fun cancel(id: Int): Result<Unit> = call {
        // Same request shape as retry, differing only in the final path segment.
        val body = emptyMap<String, String>()
        val response = api.client.post(ApiConfig.resolveUrl("$base/$id/cancel")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(body)
        }
        api.handleResponse(response).body<String>()
        Unit
    }
}
