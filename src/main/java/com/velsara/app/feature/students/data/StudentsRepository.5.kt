package com.velsara.app.feature.students.data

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

/**
 * Wraps admin student endpoints; each method returns a Result instead of throwing.
 */
class StudentsRepository(private val api: ApiClient) {

    suspend fun getClassesByStage(stageId: Int): Result<List<StageClassItem>> =
        try {
            val params: Map<String, Any?> = mapOf("stageId" to stageId)
            val url = ApiConfig.resolveUrl("/api/admin/classes/by-stage")
            val client = api.client
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Parameters without a value are left out of the query
            for ((key, value) in params) {
                if (value != null) {
                    // Values are sent as their string form, so stageId 3 becomes "stageId=3".
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            // The body is decoded only after handleResponse has checked the response.
            val checked = api.handleResponse(response)
            Result.success(checked.body<List<StageClassItem>>())
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun enrollStudent(
        id: Int,
        classId: Int,
        startDate: String?,
        endDate: String?,
    ): Result<Unit> =
        try {
            // The student id goes into the path, so id 42 gives "/api/admin/students/42/enroll".
            val path = "/api/admin/students/$id/enroll"
            // Null dates are passed into the request body unchanged.
            val request = StudentEnrollRequest(classId, startDate, endDate)
            val url = ApiConfig.resolveUrl(path)
            val client = api.client
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, client).execute()
            val checked = api.handleResponse(response)
            // The response text is read but not used
            checked.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }

}
