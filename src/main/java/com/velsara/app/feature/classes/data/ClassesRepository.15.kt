package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class ClassesRepository(
    private val api: ApiClient,
) {
    // GET the detail of one exam and decode it as ExamDetailDto.
    suspend fun getExamDetail(id: Int): Result<ExamDetailDto> = try {
        // The id is an Int, so it can go into the path without escaping.
        val path = "/api/admin/exams/$id"
        val params = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Null values are left out rather than sent as the text "null".
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        // execute() without a block reads the whole body into memory, so it can still be decoded
        // after the call has returned.
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The reflected type may be unavailable at runtime; fall back to the class alone.
        val type = runCatching { typeOf<ExamDetailDto>() }.getOrNull()
        val body = checked.call.bodyNullable(TypeInfo(ExamDetailDto::class, type))
        // bodyNullable may yield null; casting that to the non-null type throws, and the catch
        // below turns it into a failure.
        Result.success(body as ExamDetailDto)
    } catch (e: Exception) {
        // Any error from the network, the status check or decoding comes back as a failed Result
        // instead of being thrown.
        Result.failure(e)
    }

    // POST a new exam for the given class as JSON and decode the reply as SaveExamResponse.
    suspend fun createExam(classId: Int, req: SaveExamRequest): Result<SaveExamResponse> =
        try {
            val path = "/api/admin/classes/$classId/exams"
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(req)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // The reflected type may be unavailable at runtime; fall back to the class alone.
            val type = runCatching { typeOf<SaveExamResponse>() }.getOrNull()
            val body = checked.call.bodyNullable(TypeInfo(SaveExamResponse::class, type))
            Result.success(body as SaveExamResponse)
        } catch (e: Exception) {
            Result.failure(e)
        }
}
