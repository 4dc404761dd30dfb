package com.velsara.app.feature.reports.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

class ReportsRepository(
    private val api: ApiClient,
    private val base: String,
) {
    /**
     * Any exception is returned as Result.failure rather than thrown to the caller.
     */
    suspend fun export(report: String, params: Map<String, Any?>): Result<DownloadedFile> = try {
        // Only the file name is flattened. The URL keeps the raw path, so "sales/daily" requests
        // "$base/sales/daily/export" and saves as "sales_daily.xlsx".
        val cleanName = report.replace('/', '_')
        Result.success(api.download("$base/$report/export", params, "$cleanName.xlsx"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    // -------- Daily invoice report (JSON, not the xlsx export endpoint) --------

    suspend fun getDailyInvoices(
        date: String,
        toDate: String,
        mode: String,
        search: String?,
    ): Result<DailyInvoiceReportDto> = try {
        // A null or blank search maps to null, so the loop below leaves it out of the query
        // instead of sending an empty parameter.
        val query = mapOf(
            "date" to date,
            "toDate" to toDate,
            "mode" to mode,
            "search" to search?.takeIf { it.isNotBlank() },
        )
        val resolvedUrl = ApiConfig.resolveUrl("$base/invoices")
        val response = api.client.get(resolvedUrl) {
            // Only non-null query values are sent
            query.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<DailyInvoiceReportDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
