package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class StudentsRepository(
    private val api: ApiClient,
) {
    suspend fun deleteStopList(id: Int): Result<Unit> {
        // Any exception from URL resolution, the request, response handling or body decoding is
        // returned as Result.failure instead of being thrown.
        return try {
            val client = api
            // The id is inserted as is, so id 42 gives "/api/admin/stop-list/42".
            val path = "/api/admin/stop-list/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, client.client).execute()
            val handled = client.handleResponse(response)
            // The response body is read as a non-null string and then discarded.
            handled.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchStudentOptions(query: String): Result<List<StudentSearchOption>> {
        return try {
            val client = api
            // The query is non-null, so it is always sent, even when empty (as "query=").
            val params: Map<String, Any?> = mapOf("query" to query)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/students-search")
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Only non-null parameters are added to the query string.
                for ((key, value) in params) {
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, client.client).execute()
            val handled = client.handleResponse(response)
            // The declared type tells body() to decode the JSON as a list of StudentSearchOption.
            val options: List<StudentSearchOption> = handled.body()
            Result.success(options)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
