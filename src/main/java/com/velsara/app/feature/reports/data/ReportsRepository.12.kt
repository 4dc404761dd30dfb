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

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {

    // Posts the request body as JSON; the text reply is read and discarded.
    suspend fun saveSalaryInput(req: SaveTeacherPayrollInputRequest): Result<Unit> =
        try {
            api.client.post(ApiConfig.resolveUrl("$base/salaries/input")) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }.let { response -> api.handleResponse(response).body<String>() }
            // Reached only after the reply body has been read, so errors while reading it also
            // become failures.
            Result.success(Unit)
        } catch (e: Exception) {
            // Every Exception, including coroutine cancellation, is returned as a failure instead
            // of thrown, so callers must inspect the Result.
            Result.failure(e)
        }

    // Posts the request body as JSON; the text reply is read and discarded.
    suspend fun markSalariesPaid(req: MarkSalaryPaidRequest): Result<Unit> = try {
        api.client.post(ApiConfig.resolveUrl("$base/salaries/mark-paid")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
        }.let { response -> api.handleResponse(response).body<String>() }
        Result.success(Unit)
    } catch (e: Exception) {
        // As in saveSalaryInput, any Exception, cancellation included, becomes a failure.
        Result.failure(e)
    }
}
