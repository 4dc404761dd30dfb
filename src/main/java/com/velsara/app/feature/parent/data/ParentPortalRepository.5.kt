package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Suspend calls that transfer premium for a student and fetch a child's
 * spending, each sending a request through the shared API client and decoding
 * the response body.
 */
class ParentPortalRepository(private val api: ApiClient) {

    /**
     * Sends the transfer as a JSON POST and wraps the decoded reply in a Result; any Exception
     * thrown while building, sending, checking or decoding becomes a failure instead of being
     * thrown.
     */
    suspend fun transferPremium(
        studentId: Int,
        amountTmt: Double,
        operationId: String,
    ): Result<ParentPremiumTransferResponseDto> {
        return try {
            // The body is sent with its type erased to Any.
            val request: Any = ParentPremiumTransferRequest(
                studentId = studentId,
                amountTmt = amountTmt,
                operationId = operationId,
            )
            val response = api.handleResponse(
                api.client.request(ApiConfig.resolveUrl("/api/parent/premium/transfer")) {
                    header(HttpHeaders.Accept, "application/json")
                    contentType(ContentType.Application.Json)
                    setBody(request)
                    method = HttpMethod.Post
                }
            )
            // The body is decoded only after handleResponse has returned the response.
            Result.success(response.body<ParentPremiumTransferResponseDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches one child's spending with a GET and returns it as a Result, failing the same way as
     * transferPremium.
     */
    suspend fun getChildSpending(studentId: Int): Result<ParentChildSpendingDto> {
        return try {
            // The id goes into the path, so studentId 42 requests
            // /api/parent/children/42/spending.
            val path = "/api/parent/children/$studentId/spending"
            val params: Map<String, Any?> = emptyMap()
            val response = api.handleResponse(
                api.client.request(ApiConfig.resolveUrl(path)) {
                    // Only non-null query parameters are appended.
                    for ((key, value) in params) {
                        if (value != null) {
                            url.parameters.append(key, value.toString())
                        }
                    }
                    header(HttpHeaders.Accept, "application/json")
                    method = HttpMethod.Get
                }
            )
            Result.success(response.body<ParentChildSpendingDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
