package com.velsara.app.feature.invoices.data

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

/**
 * Each method returns a Result instead of throwing: errors from the request, from handleResponse
 * or from decoding the body become Result.failure.
 */
class InvoicesRepository(private val api: ApiClient) {

    suspend fun setNotCompleted(id: Int): Result<Unit> = try {
        val path = "/api/admin/invoices/$id/set-not-completed"
        // An empty map is never null here, so every call sends a JSON body built from an empty
        // map.
        val body: Map<String, Any?>? = emptyMap()
        val urlString = ApiConfig.resolveUrl(path)
        val response = api.client.post(urlString) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
        }
        // The response text is read but not used.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun previewDeposit(id: Int, start: String?, end: String?): Result<DepositPreview> = try {
        val path = "/api/admin/invoices/$id/preview-deposit"
        val params: Map<String, Any?> = mapOf("start" to start, "end" to end)
        val urlString = ApiConfig.resolveUrl(path)
        val response = api.client.get(urlString) {
            // Null query values are left out of the request.
            for ((key, value) in params) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // The response goes through handleResponse before decoding, so its checks run first.
        Result.success(api.handleResponse(response).body<DepositPreview>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
