package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class ClassesRepository(private val api: ApiClient) {

    /**
     * Any exception from building, sending or reading the request comes back as Result.failure
     * instead of being thrown to the caller.
     */
    suspend fun removeStudentFromClass(classId: Int, classStudentId: Int): Result<Unit> {
        return try {
            val res = api.client.request(ApiConfig.resolveUrl("/api/admin/classes/$classId/students/$classStudentId")) {
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            // The reply is read as text and dropped. Only an exception from handleResponse or from
            // the read turns the call into a failure.
            api.handleResponse(res).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun quitStudent(classId: Int, classStudentId: Int): Result<Unit> {
        return try {
            // The quit request sends an empty JSON object as its body.
            val body: Any? = emptyMap<String, String>()
            val res = api.client.request(ApiConfig.resolveUrl("/api/admin/classes/$classId/students/$classStudentId/quit")) {
                header(HttpHeaders.Accept, "application/json")
                // The JSON content type is set only together with a body.
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(body)
                }
                method = HttpMethod.Post
            }
            api.handleResponse(res).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
