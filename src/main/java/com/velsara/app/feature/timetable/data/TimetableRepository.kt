/*
 * Fetches timetable classes and events from the admin API and uploads a timetable file for import,
 * returning each outcome as a Result. Each public method builds a Ktor request by hand against a
 * URL from ApiConfig.resolveUrl, executes it on the shared api.client, and passes the response
 * through api.handleResponse before reading the body. The private call helper turns thrown
 * exceptions into failures.
 */
package com.velsara.app.feature.timetable.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import com.velsara.app.core.network.messageOf
import io.ktor.client.call.body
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
import kotlin.coroutines.cancellation.CancellationException

class TimetableRepository(private val api: ApiClient) {
    /**
     * CancellationException is rethrown so a cancelled coroutine stays cancelled instead of
     * reporting a failure. Any other Exception the block throws becomes Result.failure, whether it
     * comes from the request, handleResponse or body decoding.
     */
    private suspend inline fun <T> call(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getClasses(): Result<List<TimetableClass>> = call {
        val query = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl("/api/admin/timetable/classes")
        val client = api.client
        val builder = HttpRequestBuilder().apply {
            url(url)
            // Null query values are left out of the request
            query.forEach { (key, value) ->
                if (value != null) this.url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, client).execute()
        api.handleResponse(response).body<List<TimetableClass>>()
    }

    suspend fun getEvents(classId: Int?): Result<List<TimetableEvent>> = call {
        // A null classId sends the request without a classId parameter, while classId 5 yields
        // ?classId=5.
        val query = mapOf("classId" to classId)
        val url = ApiConfig.resolveUrl("/api/admin/timetable/events")
        val client = api.client
        val builder = HttpRequestBuilder().apply {
            url(url)
            // Null query values are left out of the request
            query.forEach { (key, value) ->
                if (value != null) this.url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, client).execute()
        api.handleResponse(response).body<List<TimetableEvent>>()
    }

    suspend fun importAsc(file: PickedFile): Result<String?> = call {
        // The upload is always labelled text/xml and sent under the form part name file, whatever
        // the picked file's type.
        val files = listOf(FilePart("file", file.name, file.bytes, "text/xml"))
        val fields = emptyList<Pair<String, String>>()
        val url = ApiConfig.resolveUrl("/api/admin/timetable/import-asc")
        val client = api.client
        val parts = formData {
            fields.forEach { (name, value) -> append(name, value) }
            files.forEach { part ->
                append(
                    part.partName,
                    part.bytes,
                    Headers.build {
                        append(HttpHeaders.ContentType, part.mimeType)
                        // Sends the picked file's name alongside its bytes in the part's
                        // Content-Disposition header.
                        append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                    }
                )
            }
        }
        val builder = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            setBody(MultiPartFormDataContent(parts))
            url(url)
            method = HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        val response = HttpStatement(builder, client).execute()
        // The body is read as a raw String and handed to api.messageOf, whose result becomes the
        // success value, which the declared String? type allows to be null.
        api.messageOf(api.handleResponse(response).body<String>())
    }
}
