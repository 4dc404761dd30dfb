package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

class ReportsRepository(private val api: ApiClient) {

    /**
     * Relative path; each request passes it through ApiConfig.resolveUrl to get a full URL.
     */
    private val base = "/api/admin/reports"

    /** Runs [block] and wraps its value, or any thrown exception, in a [Result]. */
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            // Any exception from the request, handleResponse or JSON decoding becomes a failed
            // Result, so callers never see it thrown.
            Result.success(block())
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getStagesFilter(): Result<List<FilterOption>> = call {
        val path = "$base/stages-filter"
        val params = emptyMap<String, Any?>()
        val response = api.client.get(ApiConfig.resolveUrl(path)) {
            for ((key, value) in params) {
                // Null values are skipped, so an unset filter adds no query parameter instead of
                // the text "null".
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // Decoding reads from handleResponse's result, not from the raw response.
        api.handleResponse(response).body<List<FilterOption>>()
    }

    suspend fun getBranchesFilter(): Result<List<FilterOption>> = call {
        val path = "$base/branches-filter"
        val params = emptyMap<String, Any?>()
        val response = api.client.get(ApiConfig.resolveUrl(path)) {
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<List<FilterOption>>()
    }

}
