package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import com.velsara.app.core.network.messageOf
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class CmsRepository(private val api: ApiClient, private val base: String) {

    // Creates a video, or updates it when id is positive, as a multipart request and returns the server's message.
    suspend fun saveVideo(id: Int?, v: VideoItem, uploadId: String?, originalFileName: String?, poster: PickedFile?): Result<String> = try {
        val fields = mutableListOf(
            "titleTk" to v.titleTk,
            "titleRu" to (v.titleRu ?: ""),
            "descriptionTk" to (v.descriptionTk ?: ""),
            "descriptionRu" to (v.descriptionRu ?: ""),
            "subjectId" to (v.subjectId ?: 0).toString(),
            "sortOrder" to v.sortOrder.toString(),
            "isPublished" to v.isPublished.toString()
        )
        // The upload reference and its file name go together: if either is null, neither field is
        // sent.
        if (uploadId != null && originalFileName != null) {
            fields += "uploadId" to uploadId
            fields += "originalFileName" to originalFileName
        }
        // Without a poster, the form carries only text fields.
        val files = poster?.let { listOf(FilePart("poster", it.name, it.bytes, it.mimeType)) } ?: emptyList()
        val path = if (id != null && id > 0) "$base/videos/$id" else "$base/videos"
        val isEdit = id != null && id > 0
        val url = ApiConfig.resolveUrl(path)
        val parts = formData {
            fields.forEach { (key, value) -> append(key, value) }
            files.forEach { file ->
                append(file.name, file.bytes, Headers.build {
                    append(HttpHeaders.ContentType, file.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                })
            }
        }
        val response = api.client.post {
            setBody(MultiPartFormDataContent(parts))
            url(url)
            // An id above zero sends the request as PUT to the item's own path; otherwise it is a
            // POST that creates the video.
            method = if (isEdit) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(messageOf(api, api.handleResponse(response).body<String>()))
    } catch (e: Exception) {
        Result.failure(e)
    }

}
