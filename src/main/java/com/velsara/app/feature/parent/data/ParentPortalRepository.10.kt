package com.velsara.app.feature.parent.data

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

// Requests that reset a parent's password and that switch a parent's account active or inactive.
class ParentPortalRepository(
    private val api: ApiClient,
) {
    /**
     * Any exception from building, sending, handling or decoding the call is returned as
     * Result.failure rather than thrown.
     */
    suspend fun resetParentPassword(parentId: Int, req: ResetParentPasswordRequest?): Result<ResetParentPasswordResponseDto> = try {
        val client = api
        // parentId is an Int, so it goes into the path as plain digits and needs no escaping.
        val path = "/api/admin/parents/$parentId/reset-password"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            // The JSON body is only attached when a request was given.
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
            // With no request the call is still a POST, sent with neither a body nor a
            // Content-Type.
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, client.client).execute()
        // The response passes through handleResponse before its body is decoded as the DTO.
        Result.success(client.handleResponse(response).body<ResetParentPasswordResponseDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The body always carries the given isActive value, even though the path says toggle.
     */
    suspend fun toggleParentActive(parentId: Int, isActive: Boolean): Result<ToggleParentActiveResponseDto> = try {
        val client = api
        val path = "/api/admin/parents/$parentId/toggle-active"
        val request = ToggleParentActiveRequest(isActive = isActive)
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, client.client).execute()
        Result.success(client.handleResponse(response).body<ToggleParentActiveResponseDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
