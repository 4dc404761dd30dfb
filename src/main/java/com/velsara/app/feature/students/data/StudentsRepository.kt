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

// Student list and student detail requests: each builds a URL and query,
// sends it through the API client, and wraps the decoded body in a Result.
class StudentsRepository(private val api: ApiClient) {

    // Any Exception thrown by the block becomes a failed Result.
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getStudents(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
    ): Result<StudentsPagedResponse> = call {
        val path = "/api/admin/students"
        // A null or blank search becomes null and is left out of the URL; sorting is always by
        // fullName ascending. With defaults the query is
        // page=1&pageSize=50&sortBy=fullName&sortOrder=asc.
        val query = mapOf(
            "page" to page,
            "pageSize" to pageSize,
            "search" to if (!search.isNullOrBlank()) search else null,
            "sortBy" to "fullName",
            "sortOrder" to "asc",
        )
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Null query values are left out of the URL.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        // The response goes through api.handleResponse before decoding; a decode error becomes a
        // failed Result.
        api.handleResponse(response).body<StudentsPagedResponse>()
    }

    suspend fun getStudentDetail(id: Int): Result<StudentDetailDto> = call {
        // The id goes into the path unchecked, so 42 gives "/api/admin/students/42" and zero or
        // negative ids are sent as they are.
        val path = "/api/admin/students/$id"
        // With no query entries the loop below appends nothing.
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        api.handleResponse(response).body<StudentDetailDto>()
    }
}
