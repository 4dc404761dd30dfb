package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class CmsRepository(private val api: ApiClient) {
    private val base = "/api/admin/cms"

    // Runs the block and wraps its value, or any thrown Exception, in a Result.
    private suspend inline fun <T> call(block: () -> T): Result<T> = try { Result.success(block()) } catch (e: Exception) { Result.failure(e) }

    suspend fun getImages(kind: String): Result<List<ImageItem>> = call {
        // kind becomes one path segment, e.g. "banner" resolves "/api/admin/cms/banner"; uploads
        // append "/upload" to the same path.
        val resolved = ApiConfig.resolveUrl("$base/$kind")
        val response = api.client.get(resolved) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<List<ImageItem>>()
    }

    /** Multipart upload of a single image to the section's upload endpoint. */
    suspend fun uploadImage(kind: String, file: PickedFile): Result<Unit> = call {
        // One part, posted under the form field "file", carrying the picked file's bytes, name and
        // MIME type.
        val files = listOf(
            FilePart(name = "file", filename = file.name, bytes = file.bytes, mimeType = file.mimeType)
        )
        val resolved = ApiConfig.resolveUrl("$base/$kind/upload")
        val parts = formData {
            files.forEach { part ->
                append(part.name, part.bytes, Headers.build {
                    append(HttpHeaders.ContentType, part.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${part.filename}\"")
                })
            }
        }
        val response = api.client.submitFormWithBinaryData(resolved, parts) {
            method = HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        // The body is read as text and discarded, so success yields Unit; a failure from
        // handleResponse or reading the body becomes Result.failure through call.
        api.handleResponse(response).body<String>()
        Unit
    }

}
