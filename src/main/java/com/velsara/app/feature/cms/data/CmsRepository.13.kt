package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class CmsRepository(
    private val api: ApiClient,
    private val base: String
) {
    // ---- Site Events ----

    suspend fun saveSiteEvent(
        id: Int?,
        e: SiteEventItem,
        eventDateIso: String,
        image: PickedFile?
    ): Result<Unit> = try {
        val fields = buildList<Pair<String, String>> {
            add("titleTk" to e.titleTk)
            // Null optional texts are sent as empty strings, so every key is always present in the
            // form and only titleTk must be non-null.
            add("titleRu" to (e.titleRu ?: ""))
            add("descriptionTk" to (e.descriptionTk ?: ""))
            add("descriptionRu" to (e.descriptionRu ?: ""))
            add("locationTk" to (e.locationTk ?: ""))
            add("locationRu" to (e.locationRu ?: ""))
            add("eventDate" to eventDateIso)
            // Sent as the literal text "true" or "false".
            add("isPublished" to e.isPublished.toString())
        }
        // Without an image the form carries only the text fields.
        val files = image?.let {
            listOf(FilePart(field = "image", name = it.name, bytes = it.bytes, mimeType = it.mimeType))
        } ?: emptyList()
        // An existing event (positive id) is updated with PUT, a new one is created with POST
        val isUpdate = id != null && id > 0
        val resolved = ApiConfig.resolveUrl(
            if (isUpdate) "$base/siteevents/$id" else "$base/siteevents"
        )
        val response = api.client.submitFormWithBinaryData(
            formData = formData {
                fields.forEach { (key, value) -> append(key, value) }
                files.forEach { file ->
                    append(file.field, file.bytes, Headers.build {
                        append(HttpHeaders.ContentType, file.mimeType)
                        append(HttpHeaders.ContentDisposition, "filename=\"${file.name}\"")
                    })
                }
            }
        ) {
            url(resolved)
            // Must match the URL choice above, so both use the same isUpdate flag.
            method = if (isUpdate) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        // The body is read only to finish the exchange; any exception here or earlier becomes
        // Result.failure.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (ex: Exception) {
        Result.failure(ex)
    }

}
