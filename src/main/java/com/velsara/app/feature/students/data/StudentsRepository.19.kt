package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class StudentsRepository(
    private val api: ApiClient
) {
    // Moves a waiting-list entry into the given class and decodes the server's reply.
    suspend fun transferWaitingEntry(id: Int, classId: Int): Result<WaitingTransferResponse> = try {
        val client = api
        // The entry id goes in the path, while the target classId travels in the JSON body.
        val path = "/api/admin/waiting-list/$id/transfer"
        val request = WaitingTransferRequest(classId)
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client.client).execute()
        // Any exception from sending, response handling or body decoding becomes Result.failure
        // instead of propagating to the caller.
        Result.success(client.handleResponse(response).body<WaitingTransferResponse>())
    } catch (e: Exception) { Result.failure(e) }
}
