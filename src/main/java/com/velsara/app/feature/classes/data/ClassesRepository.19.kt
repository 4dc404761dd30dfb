package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.stoplist.StopListMatch
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

// Saves a class record through the admin API, where the id selects an update
// or a create, and checks a student against the stop list.
class ClassesRepository(private val api: ApiClient) {
    /**
     * Any exception is returned as a failure rather than thrown.
     */
    suspend fun saveClass(id: Int?, dto: ClassSaveDto?): Result<Unit> = try {
        // A null, zero or negative id means a new record, so it is sent as a POST to the
        // collection; only a positive id is updated in place with a PUT.
        val resp: HttpResponse = if (id != null && id > 0) {
            api.client.put(ApiConfig.resolveUrl("/api/admin/classes/$id")) {
                header(HttpHeaders.Accept, "application/json")
                // A null dto sends the request with no body and no JSON content type.
                if (dto != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(dto)
                }
            }
        } else {
            api.client.post(ApiConfig.resolveUrl("/api/admin/classes")) {
                header(HttpHeaders.Accept, "application/json")
                if (dto != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(dto)
                }
            }
        }
        // The response body is read as text and discarded; only whether this step throws matters.
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    suspend fun checkStopList(studentId: Int): List<StopListMatch> {
        return StopList.check(api, studentId)
    }
}
