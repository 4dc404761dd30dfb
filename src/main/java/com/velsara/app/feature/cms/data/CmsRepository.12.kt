package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.client.request.header

class CmsRepository(private val api: ApiClient, private val base: String) {

    // Query parameters with a null value are left out of the request.
    private suspend inline fun <reified T> ApiClient.get(path: String, params: Map<String, Any?> = emptyMap()): T =
        handleResponse(client.request { url(ApiConfig.resolveUrl(path)); params.forEach { (k, v) -> if (v != null) url.parameters.append(k, v.toString()) }; header(HttpHeaders.Accept, "application/json"); method = HttpMethod.Get }).body<T>()

    /**
     * Unlike get, this takes no query parameters.
     */
    private suspend inline fun <reified T> ApiClient.delete(path: String): T =
        handleResponse(client.request { url(ApiConfig.resolveUrl(path)); header(HttpHeaders.Accept, "application/json"); method = HttpMethod.Delete }).body<T>()

    /**
     * Any exception from the request, handleResponse or decoding the body is returned as
     * Result.failure instead of thrown.
     */
    suspend fun getSiteEvent(id: Int): Result<SiteEventItem> = try {
        Result.success(api.get<SiteEventItem>("$base/siteevents/$id"))
    } catch (e: Exception) { Result.failure(e) }

    suspend fun deleteSiteEvent(id: Int): Result<Unit> = try {
        // The body is read as a String only to finish the call and is then ignored; success just
        // means nothing threw.
        api.delete<String>("$base/siteevents/$id")
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

}
