/*
 * Fetches admin dashboard statistics and birthday entries over HTTP, returning each outcome as a
 * Result instead of throwing. Both methods build a GET request with a JSON Accept header against a
 * URL from ApiConfig.resolveUrl, run it through api.client, pass the response to
 * api.handleResponse and then deserialize its body.
 */
package com.velsara.app.feature.dashboard.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import kotlin.coroutines.cancellation.CancellationException

class DashboardRepository(private val api: ApiClient) {

    suspend fun getDashboardData(): Result<DashboardStatsResponse> = try {
        // With an empty map, the loop below appends no query parameters.
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl("/api/admin/dashboard/stats")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            params.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        // Any exception from handleResponse or from body deserialization is caught below and
        // returned as Result.failure.
        Result.success(api.handleResponse(response).body<DashboardStatsResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getBirthdays(search: String? = null): Result<List<BirthdayItem>> = try {
        val params = buildMap<String, String?> {
            // A null, empty or whitespace-only search adds no entry, so the request then has no
            // search parameter; for example, "  " is dropped.
            if (!search.isNullOrBlank()) put("search", search)
        }
        val resolvedUrl = ApiConfig.resolveUrl("/api/admin/dashboard/birthdays")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Null values are left out of the query string
            params.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<List<BirthdayItem>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
