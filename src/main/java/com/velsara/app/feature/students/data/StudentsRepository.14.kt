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
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Итоги оценок за один учебный курс.
 */
@Serializable
data class CourseSummary(
    val courseId: Int? = null,
    val courseName: String? = null,
    val attendancePercentage: Double = 0.0,
    val marks: StudentMarks = StudentMarks(),
)

@Serializable
data class StopListRequest(
    val name: String,
    val faculty: String,
    val program: String,
    val course: Int,
    val reason: String,
    val managerName: String? = null
)

/**
 * Each repository creates its own ApiClient.
 */
class StudentsRepository {
    private val api = ApiClient()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Succeeds only after the response body has been read; any exception thrown before then is
     * returned as a failure rather than thrown.
     */
    suspend fun addToStopList(req: StopListRequest): Result<Unit> {
        return try {
            val path = "/api/admin/stop-list"
            val body: Any? = req
            val urlString = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(urlString)
            builder.header(HttpHeaders.Accept, "application/json")
            // req has a non-null type, so this branch always runs and every request carries a JSON
            // body.
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            // Without this the builder keeps its default GET method.
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateStopList(id: Int, req: StopListRequest): Result<Unit> {
        return try {
            // The id goes straight into the path, e.g. id 7 gives "/api/admin/stop-list/7".
            val path = "/api/admin/stop-list/$id"
            val body: Any? = req
            val urlString = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(urlString)
            builder.header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            // Same request as addToStopList, but PUT against the entry's own path.
            builder.method = HttpMethod.Put
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
