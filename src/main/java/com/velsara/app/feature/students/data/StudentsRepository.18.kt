package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

class StudentsRepository(
    private val api: ApiClient,
) {
    /**
     * Any Exception from the request, handleResponse or body parsing comes back as Result.failure.
     */
    suspend fun getWaitingCandidateClasses(id: Int): Result<List<WaitingCandidateClass>> {
        return try {
            val path = "/api/admin/waiting-list/$id/classes"
            // The map is empty, so the loop below appends no query parameters.
            val params = emptyMap<String, Any?>()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val response = api.client.get(resolvedUrl) {
                // Only non-null query values are sent
                params.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(api.handleResponse(response).body<List<WaitingCandidateClass>>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteWaitingEntry(id: Int): Result<Unit> {
        return try {
            val path = "/api/admin/waiting-list/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val response = api.client.delete(resolvedUrl) {
                header(HttpHeaders.Accept, "application/json")
            }
            // The body text is read and thrown away; reaching the next line without an exception
            // is what counts as a successful delete.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
