package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Each method turns any exception from the request into Result.failure instead of throwing to the
 * caller.
 */
class ClassesRepository(private val api: ApiClient) {
    /**
     * Save the list of teachers assigned to a class.
     * Calls POST /api/admin/classes/{classId}/teachers.
     */
    suspend fun saveClassTeachers(classId: Int, req: AssignTeachersRequest): Result<Unit> {
        return try {
            val response = api.client.post(ApiConfig.resolveUrl("/api/admin/classes/$classId/teachers")) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                // The body is sent with type info Any, not the request class
                setBody<Any>(req)
            }
            // The reply body is read as a String and discarded, so success is reported only when
            // neither handleResponse nor reading the body throws.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetch configured dcoin reasons, optionally filtered by actionType.
     */
    suspend fun getDcoinReasons(actionType: String? = null): Result<List<DcoinReason>> {
        return try {
            val response = api.client.get(ApiConfig.resolveUrl("/api/admin/dcoin/reasons")) {
                url {
                    // A null actionType adds no query parameter at all rather than sending an
                    // empty value.
                    actionType?.let { parameters.append("actionType", it) }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(api.handleResponse(response).body<List<DcoinReason>>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
