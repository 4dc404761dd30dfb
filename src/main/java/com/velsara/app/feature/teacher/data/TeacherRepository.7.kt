/*
 * Posts teacher actions for an event and returns the decoded reply in a Result. Each call resolves
 * its path to a full URL, sends through the shared client, passes the response to handleResponse
 * before decoding, and turns any Exception into a failure.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class TeacherRepository(private val api: ApiClient) {

    /** Grants D-coins for an event to the given students. */
    suspend fun eventDcoin(eventId: Int, studentIds: List<Int>): Result<GiveDcoinResponse> = try {
        // With eventId 7 the path is /api/teacher/events/7/dcoin.
        val path = "/api/teacher/events/$eventId/dcoin"
        // Sent with a plain Any body type, as the server call is built generically.
        val request: Any = EventDcoinRequest(studentIds)
        val response = api.client.post(ApiConfig.resolveUrl(path)) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        Result.success(
            api.handleResponse(response).body<GiveDcoinResponse>(),
        )
    } catch (e: Exception) {
        // Errors from sending, from handleResponse or from decoding all end here as a failure
        // value.
        Result.failure(e)
    }

    /** Notifies the groups attached to an event. */
    suspend fun notifyGroups(eventId: Int): Result<EventNotifyResponse> = try {
        val path = "/api/teacher/events/$eventId/notify"
        // Unlike eventDcoin, this post sends no body, so the event id in the path is its only
        // input.
        val response = api.client.post(ApiConfig.resolveUrl(path)) {
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(
            api.handleResponse(response).body<EventNotifyResponse>(),
        )
    } catch (e: Exception) {
        Result.failure(e)
    }

}
