/*
 * Wraps two summer-camp endpoints in suspend calls that each build a Ktor request by hand, send it
 * through the shared ApiClient's client, pass the response to handleResponse and decode the JSON
 * body into a DTO. Both return a Result, so an exception from building, sending, checking or
 * decoding comes back as a failure instead of being thrown.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class TeacherRepository(private val api: ApiClient) {
    // Fetches the summer camp details.
    suspend fun getCamp(): Result<TeacherCampDto> =
        try {
            // The map is empty, so the loop below appends no query parameters; an entry with a
            // null value would be skipped rather than sent.
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl("/api/teacher/summer-camp")
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<TeacherCampDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Registers the teacher for the summer camp.
    suspend fun joinCamp(): Result<TeacherOkResponse> =
        try {
            val url = ApiConfig.resolveUrl("/api/teacher/summer-camp/register")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The POST carries no request body, only the Accept header.
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<TeacherOkResponse>())
        } catch (e: Exception) {
            Result.failure(e)
        }
}
