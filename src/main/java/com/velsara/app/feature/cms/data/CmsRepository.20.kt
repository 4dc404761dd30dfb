package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Fetches and saves CMS localization data, returning the outcome wrapped in a Result.
class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {
    suspend fun getLocalization(q: String?, category: String, missing: Boolean): Result<LocalizationResponse> =
        try {
            // A null or blank q is turned into null and left out of the query, while category and
            // missing are always sent, with missing as "true" or "false". For example, q = " ",
            // category = "ui" and missing = false give ?category=ui&missing=false.
            val params = mapOf(
                "q" to q?.takeIf { it.isNotBlank() },
                "category" to category,
                "missing" to missing,
            )
            val resolved = ApiConfig.resolveUrl("$base/localization")
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            // Only non-null parameters are sent.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            // Any exception from sending, handleResponse or decoding comes back as Result.failure
            // instead of being thrown.
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            Result.success(res.body<LocalizationResponse>())
        } catch (e: Exception) { Result.failure(e) }

    /**
     * Posts req as JSON. Success carries no data, and any exception also becomes a failure.
     */
    suspend fun saveLocalization(req: SaveLocalizationRequest): Result<Unit> =
        try {
            val resolved = ApiConfig.resolveUrl("$base/localization")
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            builder.header(HttpHeaders.Accept, "application/json")
            val body: Any? = req
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            // The response body is read as text and discarded.
            res.body<String>()
            Result.success(Unit)
        } catch (e: Exception) { Result.failure(e) }
}
