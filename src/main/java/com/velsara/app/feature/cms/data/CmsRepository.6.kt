package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

/**
 * Each call returns a Result, wrapping request and body-reading exceptions instead of throwing
 * them to the caller.
 */
class CmsRepository {

    private val api = ApiClient()
    /**
     * Trailing slashes are trimmed so a base ending in "/" does not yield "//blog" when paths are
     * appended.
     */
    private val base =
        ApiConfig.BASE_URL.trimEnd('/')

    suspend fun getBlog(): Result<List<BlogItem>> =
        try {
            val path = "$base/blog"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Null values are skipped rather than sent as "null"; the map is empty here, so no
            // query parameters are added.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // A missing type falls back to null so the body is read by class only
            val info = TypeInfo(List::class, runCatching { typeOf<List<BlogItem>>() }.getOrNull())
            // A null body fails this cast, and that or any other exception is returned as
            // Result.failure instead of thrown.
            Result.success(handled.call.bodyNullable(info) as List<BlogItem>)
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getBlogPost(id: Int): Result<BlogDetail> =
        try {
            val path = "$base/blog/$id"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            val info = TypeInfo(BlogDetail::class, runCatching { typeOf<BlogDetail>() }.getOrNull())
            Result.success(handled.call.bodyNullable(info) as BlogDetail)
        } catch (e: Exception) {
            Result.failure(e)
        }
}
