package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * Each call builds a fresh request on api.client and reports failure through Result instead of
 * throwing.
 */
class ClassesRepository(private val api: ApiClient) {

    // ── Exams ─────────────────────────────────────────────────────────────

    suspend fun getExams(classId: Int): Result<ClassExamsResponse> = try {
        val path = "/api/admin/classes/$classId/exams"
        // This map is empty, so the loop below appends nothing and classId travels only in the
        // path.
        val params = emptyMap<String, Any?>()
        val endpoint = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(endpoint)
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ClassExamsResponse>())
    } catch (e: Exception) {
        // Any Exception from resolving the URL, sending, handleResponse or decoding becomes a
        // failed Result, so callers check the Result rather than catching. Errors are not caught.
        Result.failure(e)
    }

    suspend fun initExam(classId: Int): Result<ExamDetailDto> = try {
        val path = "/api/admin/classes/$classId/exams/init"
        val params = emptyMap<String, Any?>()
        val endpoint = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(endpoint)
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ExamDetailDto>())
    } catch (e: Exception) {
        // Failures are wrapped the same way as in getExams.
        Result.failure(e)
    }

}
