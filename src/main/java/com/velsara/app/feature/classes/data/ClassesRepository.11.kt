package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class ClassesRepository(private val api: ApiClient) {

    /**
     * Any Exception thrown while building, sending, checking or decoding the request is returned
     * as Result.failure instead of propagating.
     */
    suspend fun getAttendances(classId: Int): Result<ClassAttendancesResponse> = try {
        val path = "/api/admin/classes/$classId/attendances"
        val params = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null values become query parameters
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        // Decoding happens only after api.handleResponse returns without throwing.
        val handled = api.handleResponse(response)
        // A null body makes this cast throw, so an empty response becomes Result.failure rather
        // than a null success.
        val resp = handled.call.bodyNullable(typeInfo<ClassAttendancesResponse>()) as ClassAttendancesResponse
        Result.success(resp)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun initAttendance(classId: Int, date: String): Result<AttendanceSheetDto> = try {
        val path = "/api/admin/classes/$classId/attendances/init"
        // The date string is sent unchanged as the "date" query parameter and is never parsed or
        // validated here.
        val params = mapOf("date" to date)
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null values become query parameters
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // As in getAttendances, a null body fails the cast and becomes Result.failure.
        val resp = handled.call.bodyNullable(typeInfo<AttendanceSheetDto>()) as AttendanceSheetDto
        Result.success(resp)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
