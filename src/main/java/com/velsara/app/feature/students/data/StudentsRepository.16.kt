package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import kotlinx.serialization.Serializable

/**
 * Subject, shift and message default to null, so payloads without them still decode; a missing
 * waitingId, studentName or status fails decoding and returns a failure.
 */
@Serializable
data class WaitingListItem(
    val waitingId: Int,
    val studentName: String,
    val subjectName: String? = null,
    val shiftName: String? = null,
    val message: String? = null,
    val status: String,
)

data class WaitingListLookups(
    val subjects: List<WaitingSubjectOption> = emptyList(),
    val shifts: List<WaitingShiftOption> = emptyList(),
    val branches: List<BranchResponse> = emptyList(),
)

data class WaitingSubjectOption(
    val id: Int,
    val name: String,
)

data class WaitingShiftOption(
    val id: Int,
    val name: String,
)

class StudentsRepository(private val api: ApiClient) {

    /**
     * Anything thrown by the request, handleResponse or decoding comes back as Result.failure
     * instead of propagating.
     */
    suspend fun getWaitingList(
        subjectId: Int? = null,
        shiftId: Int? = null,
        branchId: Int? = null,
    ): Result<List<WaitingListItem>> = try {
        // mapOf keeps insertion order, so parameters are appended in this order; with every filter
        // null, no query parameters are sent.
        val queryParams = mapOf(
            "subjectId" to subjectId,
            "shiftId" to shiftId,
            "branchId" to branchId,
        )
        val requestUrl = ApiConfig.resolveUrl("/api/admin/waiting-list")
        val response = api.client.get(requestUrl) {
            // Null filters are left out of the query string
            queryParams.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<List<WaitingListItem>>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getWaitingLookups(): Result<WaitingListLookups> = try {
        val requestUrl = ApiConfig.resolveUrl("/api/admin/waiting-list/lookups")
        val response = api.client.get(requestUrl) {
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<WaitingListLookups>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
