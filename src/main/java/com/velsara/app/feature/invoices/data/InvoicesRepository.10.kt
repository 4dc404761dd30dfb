/*
 * Fetches invoice price data from two JSON endpoints through the shared ApiClient. Each call
 * builds an optional query, sends a GET with a JSON Accept header, passes the response to the
 * client's check and then decodes the body, wrapping everything in a Result.
 */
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
        // A null or blank filter adds no query; otherwise it is lowercased, so "Shared" becomes
        // "?only=shared".
        val q = if (only.isNullOrBlank()) "" else "?only=${only.lowercase()}"
        val url = ApiConfig.resolveUrl("/api/invoices/prices$q")
        val resp: HttpResponse = api.client.get(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
        }
        // Any exception from the request, this check or body decoding is caught by runCatching and
        // returned as a failed Result.
        api.handleResponse(resp)
        resp.body<PricePeriodDto>()
    }

    /**
     * Uses the same filter and call order as getPrices, but decodes a map from string keys to
     * nullable values.
     */
    suspend fun getPricesCompact(only: String? = null): Result<Map<String, PriceValueDto?>> = runCatching {
        val q = if (only.isNullOrBlank()) "" else "?only=${only.lowercase()}"
        val url = ApiConfig.resolveUrl("/api/invoices/prices/compact$q")
        val resp: HttpResponse = api.client.get(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
        }
        api.handleResponse(resp)
        resp.body<Map<String, PriceValueDto?>>()
    }
}
