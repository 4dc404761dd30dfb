package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Suspending calls that load the stages-trends report and send a student's contact
// update to the server.
// Both calls wrap their outcome in a Result, so failures are returned, not thrown.
class ReportsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    suspend fun updateStudentContact(studentId: Int, patch: StudentContactPatch?): Result<Unit> = try {
        // This path is fixed and not built from base, so it does not follow the report prefix.
        val url = ApiConfig.resolveUrl("/api/admin/students/$studentId/contact")
        api.client.request {
            url(url)
            header(HttpHeaders.Accept, "application/json")
            // A JSON body is only sent when there is a patch
            if (patch != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(patch)
            }
            method = HttpMethod.Patch
        }.let { api.handleResponse(it).body<String>() }
        // The response text is read and dropped; success only means that handleResponse and the
        // body read did not throw.
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * With branchId = 3 and stageId = null the URL becomes "$base/stages-trends?branchId=3"; with
     * both null no query string is added.
     */
    suspend fun getStagesTrends(branchId: Int?, stageId: Int? = null): Result<StagesTrendsReportDto> = try {
        val query = mapOf("branchId" to branchId, "stageId" to stageId)
        val url = ApiConfig.resolveUrl("$base/stages-trends")
        val res = api.client.request {
            url(url)
            // Only parameters with a value are added to the query
            for ((key, value) in query) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }

        val dto: StagesTrendsReportDto = api.handleResponse(res).body()
        Result.success(dto)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
