package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Calls that update and delete an exam through the API client and return
 * their outcome wrapped in a Result.
 */
class ClassesRepository(private val api: ApiClient)
{
    // ── Exam update & delete ─────────────────────────────────────────────────

    suspend fun updateExam(id: Int, req: SaveExamRequest): Result<SaveExamResponse> =
        try {
            val response = api.client.put(ApiConfig.resolveUrl("/api/admin/exams/$id")) {
                header(HttpHeaders.Accept, "application/json")
                if (req != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(req)
                }
            }
            // handleResponse runs before decoding, so its result is decoded rather than the raw
            // response. Any exception from the request, that call or decoding comes back as a
            // failed Result instead of being thrown.
            Result.success(api.handleResponse(response).body<SaveExamResponse>())
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Success carries only Unit, so callers learn whether the delete went through but get no data
     * back.
     */
    suspend fun deleteExam(id: Int): Result<Unit> =
        try {
            // Uses the same exam path as updateExam, differing only in the HTTP method.
            val response = api.client.delete(ApiConfig.resolveUrl("/api/admin/exams/$id")) {
                header(HttpHeaders.Accept, "application/json")
            }
            // The response text is read but not used.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
}
