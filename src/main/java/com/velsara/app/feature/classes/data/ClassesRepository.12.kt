package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Fetches an attendance sheet by id and creates an attendance record for a class through the API client.
class ClassesRepository(private val api: ApiClient) {

    /**
     * Any exception thrown here, including coroutine cancellation, is returned as a failure
     * instead of being thrown to the caller.
     */
    suspend fun getAttendanceDetail(id: Int): Result<AttendanceSheetDto> = try {
        val client = api
        val path = "/api/admin/attendances/$id"
        // With an empty map the loop below adds no parameters.
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        // Null query values are left out of the request
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response: HttpResponse = HttpStatement(builder, client.client).execute()
        // The body is decoded only from what handleResponse returns, so anything it throws becomes
        // the failure result.
        Result.success(client.handleResponse(response).body<AttendanceSheetDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun createAttendance(classId: Int, req: SaveAttendanceRequest): Result<SaveAttendanceResponse> = try {
        val client = api
        val path = "/api/admin/classes/$classId/attendances"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        // The body is sent with the type info of Any
        builder.setBody<Any>(req)
        builder.method = HttpMethod.Post
        val response: HttpResponse = HttpStatement(builder, client.client).execute()
        // A response that does not decode as SaveAttendanceResponse is returned as a failure, not
        // thrown.
        Result.success(client.handleResponse(response).body<SaveAttendanceResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
