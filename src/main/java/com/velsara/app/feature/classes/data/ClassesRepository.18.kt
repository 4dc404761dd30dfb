package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class ClassesRepository(
    private val api: ApiClient = ApiClient()
) {
    /**
     * categoryId goes into the path unchecked, so any Int, even a negative one, is requested.
     */
    suspend fun getSubCategories(categoryId: Int): Result<List<IdName>> {
        // Every exception, coroutine cancellation included, comes back as a failure rather than
        // being thrown, so callers must check the Result.
        return try {
            val path = "/api/admin/classes/categories/$categoryId/subcategories"
            val params = emptyMap<String, Any?>()
            val builder = HttpRequestBuilder()
            builder.url(ApiConfig.resolveUrl(path))
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            // execute() without a block buffers the whole body, so it can still be read after the
            // call returns.
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            // The body is decoded as List<IdName>, inferred from the return type, and a decoding
            // error also becomes a failure.
            Result.success(res.body())
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getSubjects(subCategoryId: Int): Result<List<IdName>> {
        return try {
            val path = "/api/admin/classes/subcategories/$subCategoryId/subjects"
            val params = emptyMap<String, Any?>()
            val builder = HttpRequestBuilder()
            builder.url(ApiConfig.resolveUrl(path))
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            Result.success(res.body())
        } catch (e: Exception) { Result.failure(e) }
    }

}
