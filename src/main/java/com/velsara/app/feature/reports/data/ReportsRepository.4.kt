package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class ReportsRepository(
    private val api: ApiClient,
    private val base: String
) {

    /**
     * Reified T lets typeInfo pick the body type at runtime; anything thrown while building,
     * sending or decoding is returned as Result.failure instead of thrown.
     */
    private suspend inline fun <reified T : Any> getJson(path: String, params: Map<String, Any?>): Result<T> = try {
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only parameters with a value are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val resp = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(resp)
        // A null body fails the cast to non-null T, so it becomes a failure.
        Result.success(handled.call.bodyNullable(typeInfo<T>()) as T)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getCatering(date: String): Result<CateringReportDto> =
        getJson("$base/catering", mapOf("date" to date))

    /**
     * A null id is left out of the query, so passing both null sends no parameters.
     */
    suspend fun getGeneral(stageId: Int?, branchId: Int?): Result<GeneralReportDto> =
        getJson("$base/general", mapOf("stageId" to stageId, "branchId" to branchId))
}
