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
 * Calls the admin avatar-request endpoints; each method returns a Result and does not throw its
 * errors, because every Exception is caught.
 */
class StudentsRepository(
    private val api: ApiClient
) {

    // Get avatar requests, optionally including all of them
    suspend fun getAvatarRequests(includeAll: Boolean = false): Result<AvatarRequestsResponse> {
        return try {
            // includeAll is never null, so it is always sent, as "true" or "false".
            val queryParams: Map<String, Any?> = mapOf("includeAll" to includeAll)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/students/avatar-requests")
            val client = api.client
            val request = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Query parameters without a value are left out
                queryParams.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            // The body is read from what handleResponse returns, not from the raw execute()
            // result.
            val response = api.handleResponse(HttpStatement(request, client).execute())
            val result: AvatarRequestsResponse = response.body()
            Result.success(result)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Approve an avatar request
    suspend fun approveAvatarRequest(id: Int): Result<Unit> {
        return try {
            // The id is placed in the path, so id 42 gives ".../avatar-requests/42/approve".
            val path = "/api/admin/students/avatar-requests/$id/approve"
            val body: Map<String, Any>? = emptyMap()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val client = api.client
            val request = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                if (body != null) {
                    // The empty map goes out as a JSON body.
                    contentType(ContentType.Application.Json)
                    setBody<Any>(body)
                }
                method = HttpMethod.Post
            }
            val response = api.handleResponse(HttpStatement(request, client).execute())
            val text: String = response.body()
            // Success carries no data and means only that nothing above threw.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
