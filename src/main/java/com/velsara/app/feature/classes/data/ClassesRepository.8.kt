package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.messageOf
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class ClassesRepository(private val api: ApiClient) {

    // Posts a DCoin action for a student and returns the server's message text.
    suspend fun dcoinAction(
        classId: Int,
        studentId: Int,
        req: DcoinActionRequest
    ): Result<String> = try {
        val resp = api.client.post(ApiConfig.resolveUrl("/api/admin/classes/$classId/students/$studentId/dcoin")) {
            header(HttpHeaders.Accept, ContentType.Application.Json.toString())
            contentType(ContentType.Application.Json); setBody<Any>(req)
        }
        // The body is read as plain text and passed to messageOf, rather than decoded into a DTO.
        Result.success(messageOf(api, api.handleResponse(resp).body<String>()))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** جلب خيارات النقل. */
    suspend fun getSwitchOptions(
        classStudentId: Int,
        stageId: Int? = null
    ): Result<SwitchOptionsDto> = try {
        val query = mapOf("stageId" to stageId)
        val resp = api.client.get(ApiConfig.resolveUrl("/api/admin/classes/switch-options/$classStudentId")) {
            // Only non-null query values are sent.
            for ((key, value) in query) {
                if (value != null) {
                    // For example, stageId = 3 is sent as ?stageId=3, while a null stageId sends
                    // no query string.
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, ContentType.Application.Json.toString())
        }
        Result.success(api.handleResponse(resp).body<SwitchOptionsDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }

}
