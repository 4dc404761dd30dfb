package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Thin wrappers על endpoints ייעודיים של כל class.
 */
class ClassesRepository(
    private val api: ApiClient = ApiClient.instance(),
) {
    /** Toggle book status ללומד בכיתה; מחזיר את ה-status מהתשובה. */
    suspend fun toggleBook(classId: Int, studentId: Int): Result<Boolean> = try {
        val path = "/api/admin/classes/$classId/students/$studentId/book"
        // Always a non-null empty map, so the body branch below always runs and the request
        // carries an empty JSON object.
        val body: Any? = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl(path)
        val response = api.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
        // Any exception from handling the response or from parsing the body becomes Result.failure
        // below.
        Result.success(api.handleResponse(response).body<BookToggleResponse>().status)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** רשימת מורים בכיתה. */
    suspend fun getClassTeachers(classId: Int): Result<ClassTeachersDto> = try {
        val path = "/api/admin/classes/$classId/teachers"
        // Empty, so the request goes out with no query parameters.
        val params: Map<String, Any?> = emptyMap()
        val url = ApiConfig.resolveUrl(path)
        val response = api.client.get(url) {
            // Only non-null query values are sent
            params.forEach { (key, value) ->
                if (value != null) {
                    // `this.url` is needed to reach the request builder's URL, because the local
                    // `url` string shadows it.
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<ClassTeachersDto>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
