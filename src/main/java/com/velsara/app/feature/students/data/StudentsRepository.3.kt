package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/**
 * Each call returns a Result, so any Exception raised while building, sending, checking or
 * decoding the request comes back as Result.failure instead of being thrown.
 */
class StudentsRepository(private val api: ApiClient) {


    suspend fun getDistricts(welayatId: Int): Result<List<OptionItem>> {
        return try {
            // The id is sent as its decimal text, e.g. 12 gives welayatId=12.
            val queryParams: Map<String, Any?> = mapOf("welayatId" to welayatId)
            val url = ApiConfig.resolveUrl("/api/admin/students/districts")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Null query values are left out of the request
            for ((key, value) in queryParams) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // A null body fails the cast to a non-null list, so it ends as Result.failure rather
            // than an empty list.
            Result.success(checked.call.bodyNullable(typeInfo<List<OptionItem>>()) as List<OptionItem>)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchParents(query: String): Result<List<ParentSearchItem>> {
        return try {
            val queryParams: Map<String, Any?> = mapOf("query" to query)
            val url = ApiConfig.resolveUrl("/api/admin/students/parents-search")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Null query values are left out of the request
            for ((key, value) in queryParams) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // A null body fails this cast the same way and becomes Result.failure.
            Result.success(checked.call.bodyNullable(typeInfo<List<ParentSearchItem>>()) as List<ParentSearchItem>)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
