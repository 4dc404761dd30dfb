/*
 * Builds a multipart form body when invoked with a Ktor FormBuilder: text fields from the map come
 * first, in the map's iteration order, followed by exactly one binary part holding the file bytes.
 */
package com.velsara.app.feature.teacher.data

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

private class UploadAvatarFormData(
    private val extraFields: Map<String, String>,
    private val partName: String,
    private val fileBytes: ByteArray,
    private val mimeType: String,
    private val fileName: String,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        for ((k, v) in extraFields) {
            formData.append(k, v)
        }
        val headers = HeadersBuilder().apply {
            append(HttpHeaders.ContentType, mimeType)
            // Only the filename goes in this header; the part name is passed separately to append
            // below.
            append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
        }.build()
        formData.append(partName, fileBytes, headers)
    }
}
