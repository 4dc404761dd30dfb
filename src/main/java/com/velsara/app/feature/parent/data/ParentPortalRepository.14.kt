package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class ParentPortalRepository(
    private val api: ApiClient
) {
    /**
     * Returns every exception as Result.failure instead of throwing.
     */
    suspend fun getClassesByStage(stageId: Int): Result<List<ParentClassOptionDto>> {
        return try {
            val params: Map<String, Any?> = mapOf("stageId" to stageId)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/by-stage")
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Query parameters with null values are left out of the request
            for ((key, value) in params) {
                if (value != null) {
                    // append adds a value without replacing one, but map keys are unique, so each
                    // key is sent once.
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            // The body is read only after api.handleResponse returns; anything it throws is caught
            // below.
            val checked = api.handleResponse(response)
            // A null body fails the cast to a non-null List and ends up as Result.failure, so
            // success always carries a list.
            Result.success(checked.call.bodyNullable(typeInfo<List<ParentClassOptionDto>>()) as List<ParentClassOptionDto>)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchStudents(query: String): Result<List<ParentStudentSearchOptionDto>> {
        return try {
            // Only null values are dropped, so an empty query is still sent as an empty "query"
            // parameter.
            val params: Map<String, Any?> = mapOf("query" to query)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/students-search")
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Query parameters with null values are left out of the request
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            Result.success(checked.call.bodyNullable(typeInfo<List<ParentStudentSearchOptionDto>>()) as List<ParentStudentSearchOptionDto>)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
