package com.velsara.app.feature.students.data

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

data class DcoinRevokeRequest(
    val amount: Double,
    val reason: String,
)

class StudentsRepository(private val api: ApiClient) {
    // Posts a revoke request for the student's D-coins; the reply body is read as text and dropped.
    suspend fun revokeDcoin(studentId: Int, amount: Double, reason: String): Result<Unit> = try {
        val client = api
        // studentId goes into the path unchecked, so 42 gives /api/admin/dcoin/student/42/revoke.
        val path = "/api/admin/dcoin/student/$studentId/revoke"
        val request = DcoinRevokeRequest(amount = amount, reason = reason)
        val url = ApiConfig.resolveUrl(path)
        val httpClient = client.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response: HttpResponse = HttpStatement(builder, httpClient).execute()
        val handled: HttpResponse = client.handleResponse(response)
        // The reply text is read and dropped; success depends only on reaching the next line
        // without an exception.
        handled.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        // Every exception from building, sending or handling the call becomes a failure here
        // instead of reaching the caller.
        Result.failure(e)
    }
}
