package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {

    /**
     * Any exception thrown by the request, by handleResponse or while reading the body comes back
     * as a failed Result instead of propagating.
     */
    suspend fun awardCashback(req: StudentCashbackRequest): Result<Unit> = try {
        // This path is fixed and does not use the repository's base, unlike the books report.
        val endpoint = ApiConfig.resolveUrl("/api/admin/dcoin/student/cashback")
        val response = api.client.post {
            url(endpoint)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
        }
        // The response body is read as text and discarded.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getBooks(stageId: Int? = null): Result<BooksReportDto> = try {
        // The books path is built from the base passed to the constructor and then resolved by
        // ApiConfig.
        val path = "$base/books"
        val query = mapOf("stageId" to stageId)
        val endpoint = ApiConfig.resolveUrl(path)
        val response = api.client.get {
            url(endpoint)
            // Null query values are left out of the request.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // A body that cannot be decoded as BooksReportDto also comes back as a failed Result.
        Result.success(api.handleResponse(response).body<BooksReportDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
