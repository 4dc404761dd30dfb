/*
 * Wraps the admin dcoin HTTP endpoints in suspend functions that return Result values. Each method
 * sends a JSON-accepting request through the shared Ktor client to a path under base, resolved by
 * ApiConfig.resolveUrl. The response passes through api.handleResponse, and its return value is
 * what gets decoded. The whole chain runs inside call, so a thrown exception reaches the caller as
 * Result.failure while cancellation still propagates. Read and preview endpoints decode typed
 * DTOs, reason edits drop the text body, and the other writes turn the text into an optional
 * message via api.messageOf.
 */
package com.velsara.app.feature.dcoin.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.messageOf
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

class DcoinRepository(
    private val api: ApiClient
) {

    /**
     * Relative prefix for every endpoint below; each method appends its own segment, e.g.
     * "$base/reasons/7" for reason 7.
     */
    private val base = "/api/admin/dcoin"

    // Any exception thrown by the request ends up as a failed Result, except cancellation, which is rethrown.
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            // Because call is inline, block is inlined into the suspend caller, which is why the
            // Ktor suspend calls inside each lambda compile even though block is not a suspend
            // type.
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * body() takes its target type from the declared Result type, so a reply that does not match
     * DcoinOverviewDto throws and becomes a failure.
     */
    suspend fun getOverview(): Result<DcoinOverviewDto> = call {
        api.client.get(ApiConfig.resolveUrl(base)) {
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }
            .body()
    }

    suspend fun getFinancialReport(): Result<DcoinFinancialReport> = call {
        api.client.get(ApiConfig.resolveUrl("$base/financial-report")) {
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }
            .body()
    }

    suspend fun getReasons(): Result<List<DcoinReason>> = call {
        api.client.get(ApiConfig.resolveUrl("$base/reasons")) {
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }
            .body()
    }

    /**
     * The lambda ends with a String, but Result<Unit> makes T Unit, so the body text is read and
     * dropped; success only means nothing threw.
     */
    suspend fun createReason(request: SaveReasonRequest): Result<Unit> = call {
        api.client.post(ApiConfig.resolveUrl("$base/reasons")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it) }.body<String>()
    }

    suspend fun updateReason(request: SaveReasonRequest): Result<Unit> = call {
        // The id comes from the request itself and is also sent in the JSON body, so request.id
        // must be set for an update.
        api.client.put(ApiConfig.resolveUrl("$base/reasons/${request.id}")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it) }.body<String>()
    }

    /**
     * Sends an HTTP DELETE to the reason's path; the response text is discarded as in
     * createReason.
     */
    suspend fun toggleReason(id: Int): Result<Unit> = call {
        api.client.delete(ApiConfig.resolveUrl("$base/reasons/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }
            .body<String>()
    }

    /**
     * The text body goes to api.messageOf, whose result, possibly null, becomes the success value.
     */
    suspend fun allocate(request: AllocateRequest): Result<String?> = call {
        api.client.post(ApiConfig.resolveUrl("$base/allocate")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it) }
            .body<String>()
            .let { api.messageOf(it) }
    }

    /**
     * Only the amount goes in the body; the student is identified by the path segment.
     */
    suspend fun replenish(studentId: Int, amount: Double): Result<String?> = call {
        api.client.post(ApiConfig.resolveUrl("$base/student/$studentId/replenish")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(ReplenishRequest(amount))
        }.let { api.handleResponse(it) }
            .body<String>()
            .let { api.messageOf(it) }
    }

    suspend fun revoke(studentId: Int, amount: Double, reason: String): Result<String?> = call {
        api.client.post(ApiConfig.resolveUrl("$base/student/$studentId/revoke")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(RevokeRequest(amount, reason))
        }.let { api.handleResponse(it) }
            .body<String>()
            .let { api.messageOf(it) }
    }

    suspend fun transfer(request: TransferRequest): Result<String?> = call {
        api.client.post(ApiConfig.resolveUrl("$base/transfer")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it) }
            .body<String>()
            .let { api.messageOf(it) }
    }

    /**
     * Same body as transfer, sent to the preview path, with the reply decoded as a TransferPreview
     * instead of a message.
     */
    suspend fun transferPreview(request: TransferRequest): Result<TransferPreview> = call {
        api.client.post(ApiConfig.resolveUrl("$base/transfer/preview")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it) }
            .body()
    }

    suspend fun initializeDeposits(amount: Double): Result<String?> = call {
        api.client.post(ApiConfig.resolveUrl("$base/initial/initialize-deposits")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The amount is serialized on its own as the JSON body, not wrapped in a request
            // object.
            setBody<Any>(amount)
        }.let { api.handleResponse(it) }
            .body<String>()
            .let { api.messageOf(it) }
    }

    suspend fun distributionPreview(amountPerStudent: Double): Result<DistributionPreview> = call {
        api.client.get(ApiConfig.resolveUrl("$base/teachers/distribution-preview")) {
            // The amount travels as a query parameter on a GET, e.g. 5.0 gives
            // ?amountPerStudent=5.0.
            parameter("amountPerStudent", amountPerStudent)
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }
            .body()
    }

    suspend fun distribute(request: DistributeRequest): Result<String?> = call {
        api.client.post(ApiConfig.resolveUrl("$base/initial/distribute-teachers")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it) }
            .body<String>()
            .let { api.messageOf(it) }
    }
}
