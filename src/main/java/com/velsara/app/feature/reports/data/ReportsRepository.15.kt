package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.http.HttpHeaders

class ReportsRepository(private val api: ApiClient, private val base: String) {
    // GET that asks for JSON; query parameters with a null value are left out.
    private suspend inline fun <reified T> get(path: String, params: Map<String, Any?>): T =
        api.client
            .get(ApiConfig.resolveUrl("${base}${path}")) {
                for (p in params) {
                    val v = p.value ?: continue
                    // Values go out as text, so stageId 7 is sent as "7".
                    parameter(p.key, v.toString())
                }
                header(HttpHeaders.Accept, "application/json")
            }.let { api.handleResponse(it).body() }

    suspend fun deleteSalaryExcludedDay(id: Int): Result<Unit> = try {
        // Success is returned only after the delete and handleResponse both finish; any exception
        // from either becomes Result.failure.
        api.client.delete(ApiConfig.resolveUrl("${base}/salaries/excluded-day/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }.also { api.handleResponse(it).body<String>() }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getDuplicateCards(stageId: Int?): Result<DuplicateCardsReportDto> = try {
        // A null stageId drops the parameter, so the request carries no query string.
        Result.success(get<DuplicateCardsReportDto>("/duplicate-cards", mapOf("stageId" to stageId)))
    } catch (e: Exception) {
        Result.failure(e)
    }

}
