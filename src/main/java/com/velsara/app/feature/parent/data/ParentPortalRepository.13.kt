package com.velsara.app.feature.parent.data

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
 * Defaults to the shared ApiClient object; another client can be passed in.
 */
class ParentPortalRepository(
    private val api: ApiClient = ApiClient,
) {
    suspend fun getStages(): Result<List<ParentStageOptionDto>> = try {
        // No query parameters are sent for this request; only non-null values would be appended.
        val query = emptyMap<String, Any?>()
        val response = api.client.get(ApiConfig.resolveUrl("/api/admin/references/stages")) {
            query.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // handleResponse runs before decoding; any exception from sending, checking or decoding is
        // returned as a failure instead of thrown.
        Result.success(api.handleResponse(response).body<List<ParentStageOptionDto>>())
    } catch (error: Exception) {
        Result.failure(error)
    }

    /**
     * Stage ids are sent as given; an empty list or repeated ids are not filtered here.
     */
    suspend fun bulkCreateParents(stageIds: List<Int>): Result<BulkCreateParentsResponseDto> = try {
        val request = BulkCreateParentsRequest(stageIds = stageIds)
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/parents/bulk-create")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is declared with type Any, as the request is serialized without its own type.
            setBody<Any>(request)
        }
        Result.success(api.handleResponse(response).body<BulkCreateParentsResponseDto>())
    } catch (error: Exception) {
        Result.failure(error)
    }
}
