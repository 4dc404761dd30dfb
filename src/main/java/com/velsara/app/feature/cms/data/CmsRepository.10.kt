package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    /**
     * Any exception from the request, from handleResponse or from reading the body comes back as
     * Result.failure instead of being thrown.
     */
    suspend fun markRegistrationRead(id: Int): Result<Unit> {
        return try {
            // An empty map is sent, so the request carries an empty JSON object; the null check
            // below sets the content type only when a body is present.
            val body: Any? = emptyMap<String, Any>()
            val response = api.client.post(ApiConfig.resolveUrl("$base/registrations/$id/mark-read")) {
                header(HttpHeaders.Accept, "application/json")
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            }
            // The response text is read but not used.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteRegistration(id: Int): Result<Unit> {
        return try {
            val response = api.client.delete(ApiConfig.resolveUrl("$base/registrations/$id")) {
                header(HttpHeaders.Accept, "application/json")
            }
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
