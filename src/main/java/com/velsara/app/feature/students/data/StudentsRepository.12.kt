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
 * Both calls report errors through the returned Result instead of throwing, so callers must check
 * for failure.
 */
class StudentsRepository(private val api: ApiClient) {

    suspend fun issueVendingCard(studentId: Int): Result<IssuedVendingCardDto> = try {
        val path = "/api/admin/students/$studentId/vending-card/issue"
        // The POST sends an empty map as its JSON body rather than no body at all.
        val body: Map<String, Any> = emptyMap()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        // The body is sent with the type info of Any
        builder.setBody<Any>(body)
        builder.method = HttpMethod.Post
        // Without a block, execute() returns a response whose body can still be read after the
        // call ends.
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // A body that fails to decode as IssuedVendingCardDto is caught below and returned as a
        // failure.
        Result.success(handled.call.body<IssuedVendingCardDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun unlockVendingCard(studentId: Int): Result<Unit> = try {
        val path = "/api/admin/students/$studentId/vending-card/unlock"
        val body: Map<String, Any> = emptyMap()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        // The body is sent with the type info of Any
        builder.setBody<Any>(body)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // The response text is read but not used
        handled.call.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
