package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.stoplist.StopListMatch
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class StudentsRepository {

    private val api = ApiClient()

    /**
     * Posts the PIN inside a JSON body rather than the path, and returns success once the call and
     * the body read both finish without throwing.
     */
    suspend fun resetVendingPin(studentId: Int, pin: String): Result<Unit> {
        return try {
            val path = "/api/admin/students/$studentId/vending-card/reset-pin"
            val request = ResetVendingPinRequest(pin)
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val httpClient = api.client
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = api.handleResponse(HttpStatement(builder, httpClient).execute())
            // The response body is read but not used.
            response.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the other calls, this one is not wrapped in Result, so errors from StopList.check
     * reach the caller.
     */
    suspend fun checkStopList(studentId: Int? = null, lastName: String? = null, firstName: String? = null, phone: String? = null): List<StopListMatch> {
        return StopList.check(api, studentId, lastName, firstName, phone)
    }

    suspend fun getStopList(includeInactive: Boolean): Result<List<StopListItem>> {
        return try {
            // The Boolean is never null, so the parameter is always sent, e.g.
            // "includeInactive=false".
            val params: Map<String, Any?> = mapOf("includeInactive" to includeInactive)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/stop-list")
            val httpClient = api.client
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Only non-null values become query parameters.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = api.handleResponse(HttpStatement(builder, httpClient).execute())
            // A body that does not decode into this list throws and comes back as a failure.
            val items: List<StopListItem> = response.body()
            Result.success(items)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
