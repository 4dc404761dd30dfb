/*
 * Turns its field pairs and file parts into multipart form entries when invoked with a Ktor form
 * builder, writing every text field before any file.
 */
package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * As a (FormBuilder) -> Unit, an instance can be passed wherever a form-building block is
 * expected.
 */
class SaveSiteEventMultipart(
    private val fields: List<Pair<String, String>>,
    private val files: List<FilePart>,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        for ((name, value) in fields) formData.append(name, value)
        for (f in files) {
            formData.append(
                key = f.partName,
                value = f.bytes,
                headers = Headers.build {
                    append(HttpHeaders.ContentType, f.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${f.fileName}\"")
                },
            )
        }
    }
}
