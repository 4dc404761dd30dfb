/*
 * Sends a teacher's D-coin gift as a JSON POST and reads the D-coin history with a GET, each to a
 * path resolved by ApiConfig.resolveUrl. Both calls pass the raw response through
 * api.handleResponse before decoding the body, and any exception from resolving, sending, checking
 * or decoding is returned as Result.failure rather than thrown.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Suspending calls that send a teacher's D-coin gift and read the D-coin history.
class TeacherRepository(
    private val api: ApiClient,
) {
    suspend fun giveDcoin(req: GiveDcoinRequest): Result<GiveDcoinResponse> = try {
        val endpoint = ApiConfig.resolveUrl("/api/teacher/dcoin/give")
        val response = api.client.request {
            url(endpoint)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is sent with the untyped Any body type.
            setBody<Any>(req)
            method = HttpMethod.Post
        }
        // Decoding happens only on what handleResponse returns, so whatever it throws ends in the
        // catch below.
        Result.success(api.handleResponse(response).body<GiveDcoinResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getDcoinHistory(): Result<TeacherDcoinHistoryDto> = try {
        // The map is empty, so the loop below appends nothing and the request carries no query
        // string.
        val params = emptyMap<String, Any?>()
        val endpoint = ApiConfig.resolveUrl("/api/teacher/dcoin/history")
        val response = api.client.request {
            url(endpoint)
            // Only non-null query values are appended.
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        Result.success(api.handleResponse(response).body<TeacherDcoinHistoryDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
