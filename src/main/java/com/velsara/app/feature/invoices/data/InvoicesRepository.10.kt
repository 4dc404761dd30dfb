package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class InvoicesRepository(private val api: ApiClient = ApiClient.instance()) {

    /**
     * @param only опционально: "accounting" | "operational" | "shared"
     */
    suspend fun getPrices(only: String? = null): Result<PricePeriodDto> = runCatching {
        // A null or blank filter omits the query entirely, and any other value is lowercased
        // before it is appended.
        val q = if (only.isNullOrBlank()) "" else "?only=${only.lowercase()}"
        val url = ApiConfig.resolveUrl("/api/invoices/prices$q")
        val resp: HttpResponse = api.client.get(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
        }
        api.handleResponse(resp)
        resp.body<PricePeriodDto>()
    }

    suspend fun getPricesCompact(only: String? = null): Result<Map<String, PriceValueDto?>> = runCatching {
        val q = if (only.isNullOrBlank()) "" else "?only=${only.lowercase()}"
        val url = ApiConfig.resolveUrl("/api/invoices/prices/compact$q")
        val resp: HttpResponse = api.client.get(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
        }
        api.handleResponse(resp)
        // Values may be null, so a key can be present without a price.
        resp.body<Map<String, PriceValueDto?>>()
    }

    suspend fun updatePrice(id: Int, req: SavePriceRequest?): Result<Unit> = try {
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices/$id")
        val resp: HttpResponse = api.client.put(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
            // A null request sends the PUT with no body and no Content-Type, so the JSON header is
            // set only when there is something to encode.
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
        }
        // The response body is read as text and discarded; the call succeeds with Unit once this
        // read completes.
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun deletePrice(id: Int): Result<Unit> = try {
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices/$id")
        val resp: HttpResponse = api.client.delete(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
        }
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
