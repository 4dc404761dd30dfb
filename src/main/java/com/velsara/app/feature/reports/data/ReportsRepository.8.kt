package com.velsara.app.feature.reports.data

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

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {

    /** Posts a bulk SMS request; the response body is read as text and discarded. */
    suspend fun sendBulkSms(req: SendBulkSmsRequest): Result<Unit> = try {
        val builder = HttpRequestBuilder()
        // Resolved apart from base, so changing base does not move this endpoint.
        builder.url(ApiConfig.resolveUrl("/api/admin/sms/send-bulk"))
        builder.header(HttpHeaders.Accept, "application/json")
        if (req != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(req)
        }
        builder.method = HttpMethod.Post
        val res = api.handleResponse(HttpStatement(builder, api.client).execute())
        // The body is read in full before success is reported, though its text is not used.
        res.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Fetches the performance report, optionally filtered by stage. */
    suspend fun getPerformance(stageId: Int?): Result<PerformanceReportDto> = try {
        val path = "$base/performance"
        // For example, stageId = 3 requests "$base/performance?stageId=3", and null sends no query
        // parameter.
        val query = mapOf("stageId" to stageId)
        val builder = HttpRequestBuilder()
        builder.url(ApiConfig.resolveUrl(path))
        // Null query values are left out of the request.
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val res = api.handleResponse(HttpStatement(builder, api.client).execute())
        // Any exception from sending, checking or decoding becomes a failed Result rather than
        // propagating to the caller.
        Result.success(res.body<PerformanceReportDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
