package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {
    /**
     * Salary report for one month. A null branchId leaves it out of the query. Any exception comes
     * back as Result.failure instead of being thrown.
     */
    suspend fun getSalaries(year: Int, month: Int, branchId: Int?): Result<SalaryReportDto> =
        try {
            val path = "$base/salaries"
            val params = mapOf("year" to year, "month" to month, "branchId" to branchId)
            val resolved = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            // Null parameters are left out of the query
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response) as HttpResponse
            // If reflecting the full type fails, the request still runs; TypeInfo then carries
            // only the class, without type arguments.
            val type = try {
                typeOf<SalaryReportDto>()
            } catch (e: Throwable) {
                null
            }
            val body = handled.call.bodyNullable(TypeInfo(SalaryReportDto::class, type))
            // A null body fails this cast, and the catch below turns that into Result.failure
            // rather than a thrown error.
            Result.success(body as SalaryReportDto)
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Employees listed in the payroll for the given month.
    suspend fun getPayrollPeople(year: Int, month: Int): Result<List<PayrollPersonDto>> =
        try {
            val path = "$base/salaries/people"
            val params = mapOf("year" to year, "month" to month)
            val resolved = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            // Both parameters are non-null Ints, so no null filter is needed here.
            for ((key, value) in params) {
                builder.url.parameters.append(key, value.toString())
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response) as HttpResponse
            val type = try {
                typeOf<List<PayrollPersonDto>>()
            } catch (e: Throwable) {
                null
            }
            val body = handled.call.bodyNullable(TypeInfo(List::class, type))
            // This cast checks only that the body is a List; element types are not verified here.
            @Suppress("UNCHECKED_CAST")
            Result.success(body as List<PayrollPersonDto>)
        } catch (e: Exception) {
            Result.failure(e)
        }

}
