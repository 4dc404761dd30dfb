package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

// Network calls that delete an invoice payment and mark an invoice as completed.
// Each call sends its request through the shared API client, reads the response body
// as a string, and returns success or failure as a Result.
class InvoicesRepository(private val api: ApiClient) {

    suspend fun deletePayment(paymentId: Int): Result<Unit> = try {
        val client = api
        val path = "/api/admin/invoices/payments/$paymentId"
        val url = ApiConfig.resolveUrl(path)
        val response = client.client.delete(url) {
            header(HttpHeaders.Accept, "application/json")
        }
        // The response text is read but discarded; any Exception thrown up to here becomes
        // Result.failure.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun setCompleted(id: Int): Result<Unit> = try {
        val client = api
        val path = "/api/admin/invoices/$id/set-completed"
        // This map is never null, so the request always carries a JSON content type and body.
        val body: Any? = emptyMap<String, Any>()
        val url = ApiConfig.resolveUrl(path)
        val response = client.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
        // The response text is read but discarded; only an exception from the request, this step
        // or the read turns into a failure.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
