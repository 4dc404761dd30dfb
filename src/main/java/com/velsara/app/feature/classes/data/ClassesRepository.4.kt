package com.velsara.app.feature.classes.data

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

class ClassesRepository {
    private val api = ApiClient()

    /**
     * Every Exception thrown while building, sending or reading, cancellation included, is
     * returned as a failure instead of propagating.
     */
    suspend fun searchStudents(query: String): Result<List<StudentSearchItem>> = try {
        val client = api
        val params: Map<String, Any?> = mapOf("query" to query)
        val url = ApiConfig.resolveUrl("/api/admin/classes/students-search")
        val httpClient = client.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Null parameter values are left out of the query string
        for ((key, value) in params) {
            // An empty query string is not null, so it is still sent as an empty "query"
            // parameter.
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, httpClient).execute()
        Result.success(client.handleResponse(response).body<List<StudentSearchItem>>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun addStudentToClass(classId: Int, studentId: Int, startDate: String, endDate: String): Result<Unit> = try {
        val client = api
        val path = "/api/admin/classes/$classId/students"
        // The body is sent with the declared type Any
        val request: Any = AddStudentToClassRequest(studentId, startDate, endDate)
        val url = ApiConfig.resolveUrl(path)
        val httpClient = client.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, httpClient).execute()
        // The response text is read and discarded. The caller gets only success, or a failure if
        // handleResponse or reading the body throws.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
