package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class CmsRepository(private val api: ApiClient, private val base: String) {
    /**
     * Exceptions from building, sending or handling the request come back as Result.failure
     * instead of being thrown.
     */
    suspend fun deleteBlogPost(id: Int): Result<Unit> = try {
        val client = api
        val target = ApiConfig.resolveUrl("$base/blog/$id")
        val builder = HttpRequestBuilder().apply {
            url(target)
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Delete
        }
        val response = HttpStatement(builder, client.client).execute()
        // The body is read as a String but its contents are not used.
        client.handleResponse(response).body<String>()
        // Success is reached only after handleResponse and the body read both return without
        // throwing.
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
