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
 * Each call returns a Result rather than throwing: any Exception from URL resolution, the request,
 * handleResponse or decoding becomes Result.failure.
 */
class ParentPortalRepository(private val api: ApiClient) {
    suspend fun getStaffVendingQr(): Result<ParentVendingQrDto> = try {
        // The map is empty, so the loop below adds no query parameters here.
        val params: Map<String, Any?> = emptyMap()
        val requestUrl = ApiConfig.resolveUrl("/api/staff/vending/qr")
        // Each call gets a fresh builder, so no URL, header or method carries over between
        // requests.
        val builder = HttpRequestBuilder()
        builder.url(requestUrl)
        // Only non-null query parameters are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        // The response passes through handleResponse before it is decoded into the DTO.
        Result.success(api.handleResponse(response).body<ParentVendingQrDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStaffVendingSummary(): Result<ParentVendingSummaryDto> = try {
        val params: Map<String, Any?> = emptyMap()
        val requestUrl = ApiConfig.resolveUrl("/api/staff/vending/summary")
        val builder = HttpRequestBuilder()
        builder.url(requestUrl)
        // Only non-null query parameters are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ParentVendingSummaryDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
