/*
 * Fills a Ktor multipart form builder from two lists: the plain name-value text fields first, then
 * each file's raw bytes as its own part with type and file-name headers.
 */
package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class SaveBlogPostMultipart(
    private val fields: List<Pair<String, String>>,
    private val files: List<FilePart>,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        // Fields go in list order, and a repeated name adds another part rather than replacing
        // one.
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
