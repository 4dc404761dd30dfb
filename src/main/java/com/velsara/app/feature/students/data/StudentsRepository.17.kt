package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class StudentsRepository(private val api: ApiClient) {

    // A positive id updates an existing entry (PUT), otherwise a new entry is created (POST).
    suspend fun saveWaitingEntry(id: Int, req: WaitingListRequest?): Result<Unit> = try {
        val path = if (id > 0) "/api/admin/waiting-list/$id" else "/api/admin/waiting-list"
        val url = ApiConfig.resolveUrl(path)

        val response = api.client.request(url) {
            header(HttpHeaders.Accept, "application/json")
            // A null request sends neither a body nor a Content-Type header.
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
            method = if (id > 0) HttpMethod.Put else HttpMethod.Post
        }
        // The body is read and discarded; success means only that the request, handleResponse and
        // body read threw nothing.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
