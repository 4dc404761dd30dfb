package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.header
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class CmsRepository(
    private val api: ApiClient,
) {
    private val base = "${ApiConfig.BACKEND_ROOT}/api/admin"

    /**
     * Creates a blog post, or updates it when [id] is positive, sending the fields
     * and the optional [image] as a multipart form.
     */
    suspend fun saveBlogPost(id: Int?, post: BlogDetail, image: PickedFile?): Result<Unit> = try {
        // Optional text fields are sent as empty strings rather than left out. publishedAt is
        // omitted entirely when null or blank.
        val fields = listOf(
            "titleTk" to post.titleTk,
            "titleRu" to (post.titleRu ?: ""),
            "summaryTk" to (post.summaryTk ?: ""),
            "summaryRu" to (post.summaryRu ?: ""),
            "contentTk" to (post.contentTk ?: ""),
            "contentRu" to (post.contentRu ?: ""),
            "authorName" to (post.authorName ?: ""),
            "isPublished" to post.isPublished.toString(),
        ) + listOfNotNull(
            post.publishedAt?.takeIf { it.isNotBlank() }?.let { "publishedAt" to it },
        )
        // With no image, the form carries only the text fields.
        val files = image?.let { listOf(FilePart("image", it.name, it.bytes, it.mimeType)) } ?: emptyList()
        // An id of null, zero or negative means create: POST to the collection path. A positive id
        // means PUT to that post's path. Path and method test the same condition, so they always
        // agree.
        val path = if (id != null && id > 0) "$base/blog/$id" else "$base/blog"
        val isUpdate = id != null && id > 0
        val resp = api.client.submitFormWithBinaryData(
            url = ApiConfig.resolveUrl(path),
            formData = formData {
                fields.forEach { (key, value) -> append(key, value) }
                files.forEach { part ->
                    append(
                        part.name,
                        part.bytes,
                        Headers.build {
                            append(HttpHeaders.ContentType, part.mimeType)
                            append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                        },
                    )
                }
            },
        ) {
            method = if (isUpdate) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        // The body is read and discarded. Any exception thrown here or earlier becomes a failed
        // Result.
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
