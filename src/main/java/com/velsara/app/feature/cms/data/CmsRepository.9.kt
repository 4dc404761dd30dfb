package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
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

class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    /** Upload a blog image. Returns the hosted URL. */
    suspend fun uploadBlogImage(file: PickedFile): Result<String> = try {
        val client = api
        val resolved = ApiConfig.resolveUrl("$base/blog/upload-image")
        val files = listOf(
            FilePart("file", file.name, file.bytes, file.mimeType),
        )
        // With no plain fields, the form holds only the single "file" part.
        val fields = emptyList<Pair<String, String>>()
        // Plain fields first, then each file with its own content type and file name.
        val parts = formData {
            fields.forEach { (key, value) -> append(key, value) }
            files.forEach { part ->
                append(part.name, part.bytes, Headers.build {
                    append(HttpHeaders.ContentType, part.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                })
            }
        }
        val builder = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            setBody(MultiPartFormDataContent(parts))
            url(resolved)
            header(HttpHeaders.Accept, "application/json")
        }
        val response = HttpStatement(builder, client.client).execute()
        // handleResponse checks the response before the JSON body is decoded; only the URL from
        // that body is returned.
        val uploaded: UploadedImage = client.handleResponse(response).body()
        Result.success(uploaded.url)
    } catch (e: Exception) {
        // Any exception from building, sending, checking or decoding becomes a failed Result.
        Result.failure(e)
    }

    /** List registrations. */
    suspend fun getRegistrations(type: String?, unread: Boolean): Result<RegistrationsResponse> = try {
        val client = api
        // unread is never null, so it is always sent, while type is sent only when present. For
        // example, type = null and unread = false give "?unread=false".
        val params = mapOf("type" to type, "unread" to unread)
        val resolved = ApiConfig.resolveUrl("$base/registrations")
        val builder = HttpRequestBuilder().apply {
            // The URL must be set before the query parameters are appended, because setting it
            // from a string replaces the whole URL, parameters included.
            url(resolved)
            // Null parameters are left out of the query.
            params.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, client.client).execute()
        val registrations: RegistrationsResponse = client.handleResponse(response).body()
        Result.success(registrations)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
