package com.velsara.app.feature.cms.data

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

/**
 * Each request path is built under base and passed through ApiConfig.resolveUrl before sending.
 */
class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {
    /**
     * Succeeds only if handleResponse accepts the PUT response and its body reads as text.
     */
    suspend fun updateRegistrationStatus(id: Int, status: String, note: String?): Result<Unit> {
        // Any exception from the request, the response check or body parsing comes back as a
        // failure instead of being thrown.
        return try {
            val body: Any = RegistrationStatusRequest(status, note)
            val url = ApiConfig.resolveUrl("$base/registrations/$id/status")
            val response = api.client.request {
                url(url)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
                method = HttpMethod.Put
            }
            // The response body is read and discarded; only success matters here.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSiteEvents(): Result<List<SiteEventItem>> {
        return try {
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl("$base/siteevents")
            val response = api.client.request {
                url(url)
                // Only non-null values become query parameters, and with the empty map above none
                // are added.
                for ((key, value) in params) {
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val data = api.handleResponse(response).body<List<SiteEventItem>>()
            Result.success(data)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
