package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Each call posts its request as JSON under base and reports the outcome as a Result instead of
 * throwing.
 */
class ReportsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    /**
     * Success is returned only after handleResponse accepts the reply and its body has been read
     * as text.
     */
    suspend fun recordSubstitution(request: RecordTeacherSubstitutionRequest): Result<Unit> = try {
        api.client.post(ApiConfig.resolveUrl("$base/salaries/substitution")) {
            header(HttpHeaders.Accept, ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it).body<String>() }
        // The response text is read but not used; only success or failure matters.
        Result.success(Unit)
    } catch (e: Exception) {
        // Errors from sending, handleResponse or reading the body all become a failure here.
        Result.failure(e)
    }

    suspend fun addSalaryExcludedDay(request: AddPayrollExcludedDayRequest): Result<Unit> = try {
        api.client.post(ApiConfig.resolveUrl("$base/salaries/excluded-day")) {
            header(HttpHeaders.Accept, ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it).body<String>() }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
