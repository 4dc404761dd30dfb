package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * Each call reports any exception thrown while building, sending, checking or decoding as
 * Result.failure, so callers never see it thrown.
 */
class ParentPortalRepository(
    private val api: ApiClient,
    private val sessionStore: SessionStore
) {
    suspend fun getVendingQr(): Result<ParentVendingQrDto> {
        return try {
            // The map is empty, so no query parameters are added here.
            val params: Map<String, Any?> = emptyMap()
            val resolvedUrl = ApiConfig.resolveUrl("/api/parent/vending/qr")
            val builder = HttpRequestBuilder().apply {
                // Set the URL before appending parameters, because setting it afterwards would
                // replace the query and drop them.
                url(resolvedUrl)
                // Only non-null query parameters are sent
                params.forEach { (key, value) ->
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, api.client).execute()
            // The response goes through api.handleResponse first, and only the response it returns
            // is decoded.
            val handled = api.handleResponse(response)
            Result.success(handled.body<ParentVendingQrDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getVendingSummary(): Result<ParentVendingSummaryDto> {
        return try {
            val params: Map<String, Any?> = emptyMap()
            val resolvedUrl = ApiConfig.resolveUrl("/api/parent/vending/summary")
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Only non-null query parameters are sent
                params.forEach { (key, value) ->
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            Result.success(handled.body<ParentVendingSummaryDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
