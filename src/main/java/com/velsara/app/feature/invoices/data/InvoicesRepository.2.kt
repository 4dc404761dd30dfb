package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class InvoicesRepository(private val api: ApiClient) {
    
    /**
     * Any exception from building, sending, checking or decoding is returned as Result.failure
     * instead of being thrown.
     */
    suspend fun getInvoice(id: Int): Result<InvoiceDetailDto> {
        return try {
            val path = "/api/admin/invoices/$id"
            val params = emptyMap<String, Any?>()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Only non-null parameters are added to the query string
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            // The response goes through handleResponse before any body is read, and whatever it
            // throws becomes Result.failure.
            val checked = api.handleResponse(response)
            Result.success(checked.body<InvoiceDetailDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun updateInvoice(id: Int, req: UpdateInvoiceRequest): Result<Unit> {
        return try {
            val path = "/api/admin/invoices/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            builder.header(HttpHeaders.Accept, "application/json")
            val payload: Any? = req
            if (payload != null) {
                // The JSON content type is set only when a payload exists.
                builder.contentType(ContentType.Application.Json)
                if (payload is OutgoingContent) {
                    builder.body = payload
                    // Prebuilt OutgoingContent is sent as it is, so no type info is attached for
                    // serialization.
                    builder.bodyType = null
                } else {
                    builder.body = payload
                    builder.bodyType = TypeInfo(Any::class, typeOf<Any>())
                }
            }
            builder.method = HttpMethod.Put
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // The body is read as text and discarded, so the response is fully consumed before
            // success is reported.
            checked.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
