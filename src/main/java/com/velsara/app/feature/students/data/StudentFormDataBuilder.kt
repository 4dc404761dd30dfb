/*
 * Supplies a multipart form body as a function over Ktor's FormBuilder: each entry of fields
 * becomes a text part, then at most one file part follows.
 */
package com.velsara.app.feature.students.data

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

private class StudentFormDataBuilder(
    private val fields: Map<String, String>,
    private val fileBytes: ByteArray?,
    private val fileName: String?,
    private val filePartName: String,
    private val mimeType: String,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        fields.forEach { (name, value) -> formData.append(name, value) }
        // If either the bytes or the name is null, the file part is dropped and only the text
        // fields are sent.
        if (fileBytes != null && fileName != null) {
            formData.append(
                key = filePartName,
                value = fileBytes,
                headers = Headers.build {
                    append(HttpHeaders.ContentType, mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                },
            )
        }
    }
}
