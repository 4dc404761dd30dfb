package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * Every call returns a Result, so request, status and parsing errors come back as failures instead
 * of being thrown.
 */
class ReportsRepository(private val api: ApiClient) {
    /**
     * The trailing slash is dropped so "$base/attendances" never contains "//"; a base ending in
     * "v1/" becomes "v1".
     */
    private val base = ApiConfig.V1.trimEnd('/')

    // ==================== Reportes de Asistencia ====================
    // GET $base/attendances?date=YYYY-MM-DD&toDate=YYYY-MM-DD&stageId=N
    suspend fun getAttendances(date: String, toDate: String, stageId: Int? = null): Result<AttendanceReportDto> {
        return try {
            val params = mapOf("date" to date, "toDate" to toDate, "stageId" to stageId)
            val url = ApiConfig.resolveUrl("$base/attendances")
            val builder = HttpRequestBuilder()
            // Set the URL before appending parameters: url(...) takes over the whole URL, so
            // parameters added earlier would be replaced.
            builder.url(url)
            // Null parameters are left out of the query string
            for ((key, value) in params) {
                if (value != null) builder.url.parameters.append(key, value.toString())
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            // handleResponse runs before body, so anything it throws becomes a failure and no body
            // is parsed.
            val resp = api.handleResponse(HttpStatement(builder, api.client).execute())
            Result.success(resp.body<AttendanceReportDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // GET $base/attendances/absent?date=YYYY-MM-DD
    suspend fun getAbsentByDate(date: String): Result<AbsentByDateDto> {
        return try {
            val params = mapOf("date" to date)
            val url = ApiConfig.resolveUrl("$base/attendances/absent")
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) builder.url.parameters.append(key, value.toString())
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val resp = api.handleResponse(HttpStatement(builder, api.client).execute())
            Result.success(resp.body<AbsentByDateDto>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
