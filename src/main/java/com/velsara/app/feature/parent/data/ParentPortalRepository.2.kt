package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiMessage
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Each method turns any Exception from URL resolution, the request, handleResponse or body
 * decoding into Result.failure, so callers get a Result.
 */
class ParentPortalRepository(
    private val api: ApiClient,
) {

    suspend fun getChildDetail(studentId: Int): Result<ParentChildDetailResponseDto> {
        return try {
            // studentId goes straight into the path, so zero or negative ids are sent unchanged.
            val path = "/api/parent/children/$studentId"
            val query = emptyMap<String, Any?>()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val response = api.client.get(resolvedUrl) {
                // Only non-null query values are sent as parameters
                query.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            // handleResponse runs before the body is decoded, and a body that does not decode as
            // ParentChildDetailResponseDto ends in Result.failure.
            Result.success(api.handleResponse(response).body<ParentChildDetailResponseDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ApiMessage> {
        return try {
            val path = "/api/parent/change-password"
            val request = ParentChangePasswordRequest(currentPassword, newPassword)
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val response = api.client.post(resolvedUrl) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }
            Result.success(api.handleResponse(response).body<ApiMessage>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
