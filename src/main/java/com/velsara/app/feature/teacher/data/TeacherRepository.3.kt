/*
 * Reads and creates homework for one teacher class over HTTP with Ktor. Both methods resolve a
 * class-scoped path through ApiConfig, build a request that asks for JSON, run it on the shared
 * client from ApiClient, and decode the body only after handleResponse has accepted the response.
 * Any exception thrown while sending, checking or decoding ends up as a failed Result.
 */
package com.velsara.app.feature.teacher.data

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

// Each call builds the request, sends it, lets the API client check the response
// and returns the decoded body wrapped in a Result.
class TeacherRepository(private val api: ApiClient) {
    /**
     * For classId 7 this sends GET to the resolved form of /api/teacher/classes/7/homework.
     */
    suspend fun getHomework(classId: Int): Result<TeacherHomeworkListDto> = try {
        val path = "/api/teacher/classes/$classId/homework"
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Null query values are left out of the URL.
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<TeacherHomeworkListDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts to the same path that getHomework reads, so for classId 7 both calls use
     * /api/teacher/classes/7/homework.
     */
    suspend fun createHomework(classId: Int, req: CreateHomeworkRequest): Result<TeacherOkResponse> = try {
        val path = "/api/teacher/classes/$classId/homework"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val body: Any? = req
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            // Since req is non-null, this branch always runs, so every POST carries a JSON content
            // type and body.
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<TeacherOkResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

}
