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

class ClassesRepository(
    private val api: ApiClient,
) {

    /**
     * Any exception from resolving the address, sending the request or handling the response is
     * returned as a failure instead of thrown, so callers branch on the Result.
     */
    suspend fun reorderClasses(items: List<ClassOrderItem>): Result<Unit> = try {
        val client = api
        val req = ReorderClassesRequest(items)
        val address = ApiConfig.resolveUrl("/api/admin/classes/reorder")
        val response = client.client.post(address) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
        }
        // The body is read to complete the call; its content is not used.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getClassDetail(id: Int): Result<ClassDetailDto> = try {
        val client = api
        val path = "/api/admin/classes/$id"
        val params = emptyMap<String, Any?>()
        val address = ApiConfig.resolveUrl(path)
        val response = client.client.get(address) {
            for ((key, value) in params) {
                // Null values are left out of the query rather than sent as the text "null"; with
                // the empty map above, no parameter is ever added.
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(client.handleResponse(response).body<ClassDetailDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
