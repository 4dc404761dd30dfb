/*
 * Wraps the teacher and staff HTTP endpoints in suspend functions that return Result, so any
 * thrown Exception becomes Result.failure instead of reaching the caller. Plain reads and the
 * profile update go through ApiClient's get and put helpers. The vending summary and the avatar
 * upload build an HttpRequestBuilder by hand, run it on api.client, pass the response to
 * api.handleResponse and only then read the body. The calls are independent of one another and
 * share only the one ApiClient.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class TeacherRepository {

    /**
     * A single client serves every method, including the hand-built requests, which borrow its
     * client and handleResponse.
     */
    private val api = ApiClient()

    suspend fun getMyProfile(): Result<TeacherProfileResponse> = try {
        Result.success(api.get("/api/staff/me"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun updateMyProfile(
        fullName: String?,
        bio: String?,
        subjectsText: String?
    ): Result<TeacherProfileResponse> = try {
        // The three arguments are forwarded as given, nulls included, inside one request object.
        Result.success(api.put("/api/staff/me", TeacherProfileUpdateRequest(
            fullName = fullName,
            bio = bio,
            subjectsText = subjectsText
        )))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getMyBalance(): Result<StaffBalanceDto> = try {
        Result.success(api.get("/api/staff/balance"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStaffLevel(): Result<StaffLevelDto> = try {
        Result.success(api.get("/api/staff/level"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStaffLevelHistory(): Result<List<StaffLevelHistoryItemDto>> = try {
        Result.success(api.get("/api/staff/level/history"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
