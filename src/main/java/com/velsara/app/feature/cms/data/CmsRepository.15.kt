package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Both calls use the same "$base/videos/subjects" path; only the method differs, GET to list and
 * POST to save.
 */
class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    /**
     * Failures in the request, status handling or decoding come back as Result.failure instead of
     * being thrown.
     */
    suspend fun getVideoSubjects(): Result<List<VideoSubject>> = try {
        val path = "$base/videos/subjects"
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val response = api.client.request {
            url(resolvedUrl)
            // Only non-null query values are sent as parameters
            for ((key, value) in query) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        // handleResponse runs before decoding, so anything it throws ends in the failure branch.
        Result.success(api.handleResponse(response).body<List<VideoSubject>>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun saveVideoSubject(req: SaveVideoSubjectRequest): Result<Unit> = try {
        val path = "$base/videos/subjects"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val body: Any? = req
        val response = api.client.request {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = HttpMethod.Post
        }
        // The response body is read as plain text and discarded
        api.handleResponse(response).body<String>()
        // Success means only that the POST completed without an exception.
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

}
