/*
 * Builds the contents of a Ktor multipart form: text fields from the pairs list, then one binary
 * part per file with content-type and disposition headers.
 */
package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class UploadImageMultipart(
    private val fields: List<Pair<String, String>>,
    private val files: List<FilePart>,
) : (FormBuilder) -> Unit {
    /**
     * The instance only reads its lists, so invoking it twice appends the same parts again to
     * whichever builder it receives.
     */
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
