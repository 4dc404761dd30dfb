package com.velsara.app.feature.reports.data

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

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {

    @Volatile
    private var studentsIndexCache: StudentsIndexCache? = null

    /**
     * Every exception from building, sending or decoding is returned as Result.failure instead of
     * thrown. A null classId sends no classId parameter.
     */
    suspend fun getStudentAttendanceHistory(
        studentId: Int,
        classId: Int?
    ): Result<StudentAttendanceHistoryDto> = try {
        val resolvedUrl = ApiConfig.resolveUrl("$base/attendances/student/$studentId")
        val query = mapOf("classId" to classId)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Only non-null query values are sent
            for ((key, value) in query) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        // The request is sent to the resolved URL through the shared api.client.
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<StudentAttendanceHistoryDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Triggers the absence SMS for the given request.
     */
    suspend fun sendAbsenceSms(req: SendAbsenceSmsRequest): Result<Unit> = try {
        val resolvedUrl = ApiConfig.resolveUrl("$base/attendances/send-sms")
        // req is non-null, so the JSON content type and body below are always set.
        val body: Any? = req
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, api.client).execute()
        // The body text is read and discarded. Success means only that handleResponse and the read
        // did not throw; any exception becomes Result.failure.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }


}

private class StudentIndexCache(
    val byId: Map<Int, StudentIndexItem>,
    val loadedAtMs: Long
)

private class StudentsIndexCache(
    val byId: Map<Int, StudentIndexItem>,
    val loadedAtMs: Long
)
