package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class InvoicesRepository(
    private val api: ApiClient
) {
    // Posts a date range for one invoice and returns the amount the server reports back.
    suspend fun passToDeposit(id: Int, start: String, end: String): Result<AmountResponse> =
        try {
            val resp = api.client.post(ApiConfig.resolveUrl("/api/admin/invoices/$id/pass-to-deposit")) {
                header(HttpHeaders.Accept, "application/json")
                // The start and end dates are sent as JSON, and the Accept header asks for JSON
                // back.
                contentType(ContentType.Application.Json)
                val req = PassToDepositRequest(start, end)
                setBody<Any>(req)
            }
            val data = api.handleResponse(resp).body<AmountResponse>()
            Result.success(data)
        } catch (e: Exception) {
            // Request, response-handling and decoding errors all land here, so callers get a
            // failed Result instead of an exception.
            Result.failure(e)
        }
}
