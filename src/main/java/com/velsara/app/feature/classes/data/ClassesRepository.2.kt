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

/**
 * Admin operations on classes. Each call wraps every exception in a failed Result instead of
 * throwing, so callers check the Result.
 */
class ClassesRepository(
    private val api: ApiClient
) {
    /** Deletes a class by id. DELETE {base}/api/admin/classes/{id} */
    suspend fun deleteClass(id: Int): Result<Unit> {
        return try {
            val path = "/api/admin/classes/$id"
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Delete
            val response: HttpResponse = HttpStatement(builder, api.client).execute()
            // The body is read as text and then discarded. Only whether executing, checking or
            // reading throws decides the outcome.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Sets a class's display order. POST {base}/api/admin/classes/{id}/display-order */
    suspend fun setDisplayOrder(classId: Int, order: Int): Result<Unit> {
        return try {
            val path = "/api/admin/classes/$classId/display-order"
            val request = SetDisplayOrderRequest(order)
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The JSON content type is set before the body so the request object goes out as JSON.
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response: HttpResponse = HttpStatement(builder, api.client).execute()
            // The response text is discarded here as well. Success carries no data.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
