package com.velsara.app.feature.users.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * Fills a multipart form: plain text fields first, then each file part
 * with its own content type and file name.
 */
class UsersRepositorySaveUserMultipart2(private val fields: List<Pair<String, String>>, private val files: List<FilePart>) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        // Text fields are appended in list order, and duplicate keys each become their own part.
        fields.forEach { (key, value) -> formData.append(key, value) }
        // No files means the form carries just the text fields.
        files.forEach { fp ->
            formData.append(
                key = fp.partName,
                value = fp.bytes,
                headers = Headers.build {
                    append(HttpHeaders.ContentType, fp.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${fp.fileName}\"")
                }
            )
        }
    }
}
