package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class CmsRepository(private val api: ApiClient, private val base: String) {

    // Videos
    suspend fun deleteVideo(id: Int): Result<Unit> = try {
        api.client.delete(ApiConfig.resolveUrl("$base/videos/$id")) {
            accept(ContentType.Application.Json)
        }.let {
            // The response body must be present as a string
            val _required: String = api.handleResponse(it).body()
            Result.success(Unit)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Upload a video chunk via multipart: fields uploadId, offset, fileName; file chunk
    suspend fun uploadVideoChunk(uploadId: String, offset: Long, fileName: String, bytes: ByteArray): Result<Unit> = try {
        // Multipart fields are text, so offset is sent as a decimal string, e.g. 1048576 becomes
        // "1048576".
        val fields = listOf(
            "uploadId" to uploadId,
            "offset" to offset.toString(),
            "fileName" to fileName,
        )
        // Every chunk goes out as "chunk.bin"; the real name travels in the fileName field, and
        // uploadId plus offset place the bytes.
        val files = listOf(FilePart("chunk", "chunk.bin", bytes, "application/octet-stream"))
        val parts = formData {
            fields.forEach { (key, value) -> append(key, value) }
            files.forEach { file ->
                append(file.name, file.bytes, Headers.build {
                    append(HttpHeaders.ContentType, file.contentType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                })
            }
        }
        // Reading the body as a String makes a rejected status or an unreadable body throw here,
        // so the call ends as a failure instead of a success.
        api.client.post(ApiConfig.resolveUrl("$base/videos/chunk")) {
            setBody(MultiPartFormDataContent(parts))
            accept(ContentType.Application.Json)
        }.let { val _ok: String = api.handleResponse(it).body() }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
