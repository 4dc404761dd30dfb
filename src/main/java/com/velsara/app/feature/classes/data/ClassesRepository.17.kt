package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

// Reads the class form references and a single class for editing from the admin API,
// each wrapped in a Result.
class ClassesRepository(private val api: ApiClient) {

    suspend fun getClassFormReferences(): Result<ClassFormReferencesDto> = try {
        val client = api
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/form-references")
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        // The query map is empty, so nothing is appended; a null value would be skipped, not sent
        // as "null".
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client.client).execute()
        // Decoding reads what handleResponse returns, so a decode error also lands in the catch.
        Result.success(client.handleResponse(response).body<ClassFormReferencesDto>())
    } catch (e: Exception) {
        // Any Exception from building, sending, checking or decoding becomes a failure rather than
        // reaching the caller.
        Result.failure(e)
    }

    suspend fun getClassForEdit(id: Int): Result<ClassEditDto> = try {
        val client = api
        // An id of 42 gives /api/admin/classes/42/edit.
        val path = "/api/admin/classes/$id/edit"
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client.client).execute()
        Result.success(client.handleResponse(response).body<ClassEditDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
