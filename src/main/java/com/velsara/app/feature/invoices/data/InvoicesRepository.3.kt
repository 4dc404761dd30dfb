package com.velsara.app.feature.invoices.data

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
 * Defaults to a fresh ApiClient when none is passed.
 */
class InvoicesRepository(
    private val api: ApiClient = ApiClient()
) {

    /**
     * Any Exception raised while resolving the URL, sending, handling the response or decoding the
     * body is returned as Result.failure instead of thrown.
     */
    suspend fun getClassStudentInit(classStudentId: Int): Result<ClassStudentInvoiceInit> = try {
        val path = "/api/admin/invoices/class-student/$classStudentId"
        val query = emptyMap<String, Any?>()
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            // Only non-null query values are sent
            query.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val res = HttpStatement(builder, api.client).execute()
        // handleResponse runs before decoding, so ClassStudentInvoiceInit is parsed only from the
        // response it returns.
        Result.success(api.handleResponse(res).body<ClassStudentInvoiceInit>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun createForClassStudent(
        classStudentId: Int,
        req: CreateInvoiceForClassRequest
    ): Result<CreateInvoiceResponse> = try {
        // Same path as getClassStudentInit. Only the POST method and JSON body make this the
        // create call.
        val path = "/api/admin/invoices/class-student/$classStudentId"
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
            method = HttpMethod.Post
        }
        val res = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(res).body<CreateInvoiceResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
