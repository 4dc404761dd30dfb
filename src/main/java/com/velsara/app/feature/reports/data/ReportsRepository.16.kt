package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

// This file holds part of the class ReportsRepository: the suspending calls that
// merge duplicate student cards and delete a single duplicate card by student id.
class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {
    /**
     * Succeeds only after handleResponse accepts the response and its body is read; any Exception
     * comes back as Result.failure instead of being thrown.
     */
    suspend fun mergeDuplicates(req: MergeDuplicateStudentsRequest?): Result<Unit> = try {
        // Backend exposes POST /{base}/duplicate-cards/merge
        val url = ApiConfig.resolveUrl("${base}/duplicate-cards/merge")
        // The body is sent with the general type Any
        val payload: Any? = req
        val resp = api.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            // A null request sends the POST with no body and no Content-Type header.
            if (payload != null) {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
        }
        // Read the response body as text
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The id goes into the path unchanged, including zero or negative values.
     */
    suspend fun deleteDuplicate(studentId: Int): Result<Unit> = try {
        // Backend exposes DELETE /{base}/duplicate-cards/{studentId}
        val url = ApiConfig.resolveUrl("${base}/duplicate-cards/$studentId")
        val resp = api.client.delete(url) {
            header(HttpHeaders.Accept, "application/json")
        }
        // The text is read and dropped, so only an error from handleResponse or the read becomes a
        // failure.
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
