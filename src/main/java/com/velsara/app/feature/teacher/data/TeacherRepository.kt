package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/**
 * Teacher endpoints are exposed as Result values: each public method runs a GET inside call, so
 * errors thrown while sending, checking or decoding come back as failures instead of propagating.
 */
class TeacherRepository(private val api: ApiClient) {

    // Builds a JSON GET request for the resolved path, skipping null query values,
    // lets the client check the response and decodes the body as T.
    private suspend inline fun <reified T> get(
        path: String,
        query: Map<String, Any?> = emptyMap(),
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        for ((k, v) in query) {
            // Non-null values are sent as text via toString, so mapOf("page" to 2, "q" to null)
            // yields only page=2.
            if (v != null) {
                builder.url.parameters.append(k, v.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        // The checked response, not the raw one, is the one whose body is read.
        val checked = api.handleResponse(response)
        // Reified typeInfo keeps generic arguments, so a List element type is decoded rather than
        // erased.
        return checked.call.bodyNullable(typeInfo<T>()) as T
    }

    /**
     * Inline, so block can make the suspend get calls.
     */
    private suspend inline fun <reified T> call(block: () -> T): Result<T> =
        try { Result.success(block()) } catch (e: Exception) { Result.failure(e) }

    // ── Home ──────────────────────────────────────────────────────────────────

    suspend fun getHome(): Result<TeacherHomeDto> = call {
        get<TeacherHomeDto>("/api/teacher/home")
    }

    // ── Classes ───────────────────────────────────────────────────────────────

    suspend fun getClassStudents(classId: Int): Result<List<TeacherClassStudentDto>> = call {
        // A classId of 7 gives /api/teacher/classes/7/students.
        get<List<TeacherClassStudentDto>>("/api/teacher/classes/$classId/students")
    }
}
