package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {

    /**
     * Fetches the unpaid students report and wraps it in a [Result].
     * Null filters are left out of the query; a blank search is ignored.
     */
    suspend fun getUnpaidStudents(
        stageId: Int?,
        branchId: Int? = null,
        status: String? = null,
        period: String?,
        search: String?
    ): Result<UnpaidStudentsReportDto> {
        // Any Exception from the request, handleResponse or body decoding is returned as a failure
        // instead of being thrown to the caller.
        return try {
            val path = "$base/unpaid-students"
            val params = mapOf(
                "stageId" to stageId,
                "branchId" to branchId,
                "status" to status,
                "period" to period,
                "search" to search?.takeIf { it.isNotBlank() }
            )
            val resp = api.client.get(ApiConfig.resolveUrl(path)) {
                params.forEach { (key, value) ->
                    if (value != null) {
                        // Only non-null values become query parameters, so a missing filter is
                        // left out rather than sent as an empty value.
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            val checked = api.handleResponse(resp)
            Result.success(checked.body<UnpaidStudentsReportDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
