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

/**
 * CMS Repository
 */
class CmsRepository(private val api: ApiClient, private val base: String) {
    /**
     * Sends a PUT to the image's path. Any exception, including one raised by handleResponse, is
     * returned as Result.failure instead of being thrown.
     */
    suspend fun updateImage(kind: String, id: Int, req: UpdateImageRequest): Result<Unit> {
        return try {
            // With base "cms", kind "banner" and id 7, this resolves "cms/banner/7".
            val url = ApiConfig.resolveUrl("$base/$kind/$id")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The body is sent with an untyped (Any) body type
            val body: Any? = req
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            builder.method = HttpMethod.Put
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            // Reached only after handleResponse and the body read both completed without throwing.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends a DELETE to the same path as updateImage, with the same failure wrapping.
     */
    suspend fun deleteImage(kind: String, id: Int): Result<Unit> {
        return try {
            val url = ApiConfig.resolveUrl("$base/$kind/$id")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Delete
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
