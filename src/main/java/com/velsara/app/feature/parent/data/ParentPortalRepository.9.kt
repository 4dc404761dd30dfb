package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Each instance creates and holds its own ApiClient.
 */
class ParentPortalRepository {
    private val api = ApiClient()

    suspend fun getAdminParents(
        search: String?,
        page: Int,
        pageSize: Int,
    ): Result<AdminParentsPagedResponseDto> =
        try {
            // A null or blank search becomes null and is dropped from the query, while page and
            // pageSize are always sent.
            val query = mapOf(
                "search" to search.takeIf { !it.isNullOrBlank() },
                "page" to page,
                "pageSize" to pageSize,
            )
            val builder = HttpRequestBuilder().apply {
                url(ApiConfig.resolveUrl("/api/admin/parents"))
                // Parameters without a value are left out of the query.
                query.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<AdminParentsPagedResponseDto>())
        } catch (e: Exception) {
            // Any exception from building, sending or reading the request is returned as a failure
            // instead of being thrown to the caller.
            Result.failure(e)
        }

    suspend fun createOrUpdateParent(
        req: CreateOrUpdateParentRequest,
    ): Result<CreateOrUpdateParentResponseDto> =
        try {
            // req is non-null, so the JSON content type and body are always set on this POST.
            val body: Any? = req
            val builder = HttpRequestBuilder().apply {
                url(ApiConfig.resolveUrl("/api/admin/parents"))
                header(HttpHeaders.Accept, "application/json")
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(body)
                }
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<CreateOrUpdateParentResponseDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }

}
