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

/**
 * Each call wraps every exception, from the request, handleResponse or body decoding, in
 * Result.failure instead of throwing to the caller.
 */
class StudentsRepository(
    private val api: ApiClient
) {
    // --- student -> classes ---
    suspend fun getStudentClasses(id: Int): Result<StudentClassesResponse> =
        try {
            val path = "/api/admin/students/$id/classes"
            // The map is empty, so the loop below appends nothing and the URL carries no query
            // string.
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query values are appended
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            // The body is decoded only from the response returned by handleResponse, never from
            // the raw response.
            val handled = api.handleResponse(response)
            Result.success(handled.body<StudentClassesResponse>())
        } catch (e: Exception) {
            Result.failure(e)
        }

    // --- form reference data ---
    suspend fun getFormReferences(): Result<FormReferencesDto> =
        try {
            val path = "/api/admin/students/form-references"
            // Empty as well, so this request also goes out without query parameters.
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query values are appended
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            Result.success(handled.body<FormReferencesDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }

}
