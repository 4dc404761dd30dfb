/*
 * Adds text fields in list order, then one binary part per FilePart, each with its own content
 * type and filename; because fields is a list of pairs, repeated keys are all sent.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

private class UploadHomeworkFileFormData(
    private val fields: List<Pair<String, String>>,
    private val files: List<FilePart>,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        for ((key, value) in fields) {
            formData.append(key, value)
        }
        // An empty files list yields a form with text fields only.
        for (file in files) {
            val bytes = file.bytes
            val headers = HeadersBuilder().apply {
                append(HttpHeaders.ContentType, file.mimeType)
                append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
            }.build()
            formData.append(file.partName, bytes, headers)
        }
    }
}
