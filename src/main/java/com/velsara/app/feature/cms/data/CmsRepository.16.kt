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

/**
 * Each path is base plus a fixed segment, passed through ApiConfig.resolveUrl before sending.
 */
class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {
    suspend fun deleteVideoSubject(id: Int): Result<Unit> = try {
        val path = "$base/videos/subjects/$id"
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Delete
        }
        val response = HttpStatement(builder, api.client).execute()
        // The body is read as a String and discarded. Any exception from executing, handleResponse
        // or reading becomes Result.failure instead of propagating.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getVideos(subjectId: Int? = null): Result<List<VideoItem>> = try {
        val path = "$base/videos"
        // For subjectId 3 the URL gets subjectId=3. For null the entry is skipped and no query is
        // added.
        val query = mapOf("subjectId" to subjectId)
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            // Only parameters with a value are sent.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<List<VideoItem>>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
