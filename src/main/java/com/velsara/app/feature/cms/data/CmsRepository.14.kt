package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class CmsRepository(private val api: ApiClient, private val base: String) {

    suspend fun getTestResults(): Result<List<TestResultItem>> {
        // Any exception from building, sending, checking or decoding the request is returned as a
        // failure result instead of being thrown.
        return try {
            val path = "$base/testresults"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null parameters are added to the query string
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val rawResponse = HttpStatement(builder, api.client).execute()
            val response = api.handleResponse(rawResponse)
            Result.success(response.body<List<TestResultItem>>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteTestResult(id: Int): Result<Unit> {
        return try {
            // An Int id needs no escaping in the path, and negative values are sent unchanged.
            val path = "$base/testresults/$id"
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Delete
            val rawResponse = HttpStatement(builder, api.client).execute()
            val response = api.handleResponse(rawResponse)
            // The body is read as text and then discarded, so an error while reading it ends in a
            // failure result rather than success.
            response.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
