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

    /** GET /salaries/stages-performance */
    suspend fun getStagesPerformance(
        stageIds: List<Int>,
        branchId: Int?
    ): Result<StagesPerformanceReportDto> = try {
        val path = "$base/salaries/stages-performance"
        // A blank id list is left out of the query entirely
        val query = mapOf(
            "stageIds" to stageIds.joinToString(",").ifBlank { null },
            "branchId" to branchId
        )
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        // The URL is set before the parameters are appended, because setting it afterwards would
        // replace them.
        builder.url(resolved)
        for ((key, value) in query) {
            if (value != null) {
                // Null entries are skipped, so an empty stage list or a null branch sends no
                // parameter. Stage ids [3, 7] go as one value, stageIds=3,7.
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        Result.success(checked.body<StagesPerformanceReportDto>())
    } catch (e: Exception) {
        // Any exception from the request or from decoding comes back as a failure instead of being
        // thrown.
        Result.failure(e)
    }

    /** POST /salaries/teacher-status */
    suspend fun updateTeacherStatus(req: UpdateTeacherStatusRequest): Result<Unit> = try {
        val path = "$base/salaries/teacher-status"
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolved)
        builder.header(HttpHeaders.Accept, "application/json")
        val payload: Any? = req
        if (payload != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(payload)
        }
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The response body is read as String and discarded
        checked.body<String>()
        // Success carries no data. It only means the call finished without an exception.
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
