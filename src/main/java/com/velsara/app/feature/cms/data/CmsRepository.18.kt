package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    /** Aborts an in-progress chunked video upload. */
    suspend fun abortVideoUpload(uploadId: String): Result<Unit> = try {
        val response = api.client.delete(ApiConfig.resolveUrl("$base/videos/chunk/$uploadId")) {
            header(HttpHeaders.Accept, "application/json")
        }
        // The response body is read but not used.
        api.handleResponse(response).body<String>()
        // Success is reported only after handleResponse and the body read both finish without
        // throwing.
        Result.success(Unit)
    } catch (e: Exception) {
        // Request and response errors come back as a failed Result rather than being thrown.
        Result.failure(e)
    }
}
