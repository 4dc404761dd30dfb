/*
 * Wraps two teacher endpoints as suspend calls that resolve a path through ApiConfig, send
 * JSON-accepting requests on the shared ApiClient's client, pass the response through
 * handleResponse, and decode the body into a DTO. Any Exception thrown along the way comes back as
 * Result.failure instead of propagating.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

// Teacher event loading and attendance marking calls.
class TeacherRepository(
    private val api: ApiClient,
) {

    suspend fun getEvents(): Result<TeacherEventsDto> = try {
        // The map is empty, so the loop below adds nothing and the request carries no query
        // string.
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl("/api/teacher/events")
        val response = api.client.get(resolvedUrl) {
            // Only non-null query parameters are sent.
            params.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // handleResponse runs before decoding, so anything it throws ends up in the failure branch
        // rather than reaching body.
        Result.success(api.handleResponse(response).body<TeacherEventsDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun markEventAttendance(
        eventId: Int,
        studentId: Int,
        attended: Boolean?,
    ): Result<TeacherOkResponse> = try {
        val path = "/api/teacher/events/$eventId/attendance"
        // The eventId goes in the path, while studentId and the nullable attended value go in the
        // JSON body.
        val request = EventAttendanceRequest(studentId = studentId, attended = attended)
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val response = api.client.post(resolvedUrl) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }
        Result.success(api.handleResponse(response).body<TeacherOkResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

}
