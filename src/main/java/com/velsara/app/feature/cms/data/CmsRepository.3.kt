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
 * Wraps the admin CMS comment endpoints. Each call returns a Result instead of throwing. The base
 * trims trailing slashes, so a configured base ending in "/" does not produce "//api".
 */
class CmsRepository(
    private val api: ApiClient,
) {
    // Base URL for every CMS call.
    private val base: String = ApiConfig.BASE.trimEnd('/') + "/api/admin/cms"

    /** `GET /comments` with `all` sent as a query parameter.
     *  Failures are returned as Result.failure. */
    suspend fun getComments(all: Boolean): Result<CommentsResponse> = try {
        val path = "$base/comments"
        val query: Map<String, Any?> = mapOf("all" to all)
        val resolved = ApiConfig.resolveUrl(path)
        val response = HttpStatement(
            HttpRequestBuilder().apply {
                url(resolved)
                // Null query values are left out of the request.
                query.forEach { (key, value) ->
                    if (value != null) {
                        // Boolean values go out as "true" or "false" through toString.
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            },
            api.client,
        ).execute()
        // handleResponse runs before the body is decoded, so anything it throws also ends up in
        // Result.failure.
        Result.success(api.handleResponse(response).body<CommentsResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** `POST /comments/{id}/approve` or `/comments/{id}/unapprove` with an
     *  empty JSON object as body. The response body is read as a string and
     *  discarded; success yields Result.success(Unit). */
    suspend fun approveComment(id: Int, approve: Boolean): Result<Unit> = try {
        // With approve false, id 7 targets ".../comments/7/unapprove".
        val verb = if (approve) "approve" else "unapprove"
        val path = "$base/comments/$id/$verb"
        val resolved = ApiConfig.resolveUrl(path)
        val response = HttpStatement(
            HttpRequestBuilder().apply {
                url(resolved)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(emptyMap<String, Any?>())
                method = HttpMethod.Post
            },
            api.client,
        ).execute()
        // The unused body is still read, so an error while reading it also becomes a failure.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
