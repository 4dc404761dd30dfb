package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiMessage
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

// Links a child to a parent and removes that link, sending the request through the API client.
class ParentPortalRepository(
    private val api: ApiClient,
) {

    /**
     * Any exception, including one thrown by handleResponse or while reading the body, is returned
     * as Result.failure rather than thrown to the caller.
     */
    suspend fun linkChild(parentId: Int, studentId: Int, exclude: Boolean): Result<ApiMessage> =
        try {
            val client = api
            val path = "/api/admin/parents/$parentId/links"
            val request = ParentLinkRequest(studentId, exclude)
            val url = ApiConfig.resolveUrl(path)
            val response = client.client.post(url) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }
            // The body is read as ApiMessage only after handleResponse has accepted the response.
            Result.success(client.handleResponse(response).body<ApiMessage>())
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun unlinkChild(parentId: Int, studentId: Int): Result<ApiMessage> =
        try {
            val client = api
            // The student id goes in the path, so this request sends no body and sets no content
            // type.
            val path = "/api/admin/parents/$parentId/links/$studentId"
            val url = ApiConfig.resolveUrl(path)
            val response = client.client.delete(url) {
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(client.handleResponse(response).body<ApiMessage>())
        } catch (e: Exception) {
            Result.failure(e)
        }

}
