/*
 * Supplies a Ktor multipart form body as a reusable function object, so a form-building call can
 * invoke it with its FormBuilder.
 */
package com.velsara.app.feature.student.data

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

// Fills a multipart form with the extra text fields followed by the file part.
class StudentPortalUploadFormBuilder(
    private val extraFields: Map<String, String>,
    private val partName: String,
    private val fileBytes: ByteArray,
    private val mimeType: String,
    private val fileName: String,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        extraFields.forEach { (key, value) -> formData.append(key, value) }
        formData.append(
            partName,
            fileBytes,
            Headers.build {
                // The file part carries mimeType as its own Content-Type, separate from the
                // multipart type of the whole request.
                append(HttpHeaders.ContentType, mimeType)
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
            },
        )
    }
}
