package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiMessage
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders

// Suspending calls to the parent portal API. Each returns its outcome wrapped in a Result;
// any exception raised while requesting or decoding becomes a failure.
class ParentPortalRepository(private val api: ApiClient) {

    /**
     * Cancels one child's registration for one event; both ids go into the path, and the request
     * sets no body.
     */
    suspend fun cancelChildEventRegistration(eventId: Int, studentId: Int): Result<ApiMessage> = try {
        // The response passes through api.handleResponse before body() decodes it as ApiMessage; a
        // throw from either becomes Result.failure.
        Result.success(api.handleResponse(api.client.delete { url(ApiConfig.resolveUrl("/api/parent/events/$eventId/register/$studentId")); header(HttpHeaders.Accept, "application/json") }).body())
    } catch (e: Exception) { Result.failure(e) }

    suspend fun getSummerCamp(): Result<ParentSummerCampDto> = try {
        Result.success(api.handleResponse(api.client.get {
            url(ApiConfig.resolveUrl("/api/parent/summer-camp"))
            // Query parameters; null values are skipped
            for ((key, value) in emptyMap<String, Any?>()) {
                if (value != null) url.parameters.append(key, value.toString())
            }
            // Asks for JSON, the format body() decodes into ParentSummerCampDto.
            header(HttpHeaders.Accept, "application/json")
        }).body())
    } catch (e: Exception) { Result.failure(e) }

}
