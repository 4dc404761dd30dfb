package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo

class InvoicesRepository(
    private val api: ApiClient,
) {

    /**
     * Any Exception, including coroutine cancellation, is returned as a failure instead of being
     * thrown.
     */
    suspend fun getPriceSubjects(priceId: Int): Result<List<SubjectOption>> = try {
        val query: Map<String, Any?> = mapOf("priceId" to priceId)
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices/subjects")
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null query values are sent
        for ((key, value) in query) {
            if (value != null) {
                // For example, priceId 42 adds "priceId=42" to the query string.
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // Generic types are erased at runtime, so only a null body fails this cast; the cast then
        // throws and the call returns a failure.
        @Suppress("UNCHECKED_CAST")
        val subjects = checked.call.bodyNullable(typeInfo<List<SubjectOption>>()) as List<SubjectOption>
        Result.success(subjects)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun createPrice(req: SavePriceRequest): Result<Unit> = try {
        val body: Any? = req
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices")
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        if (body != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody(body)
        }
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The response text is read but not used
        checked.call.bodyNullable(typeInfo<String>()) as String
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
