package com.velsara.app.feature.users.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * Fills a multipart form: plain text fields first, then each file part
 * with its own content type and file name.
 */
class UsersRepositorySaveUserMultipart1(private val fields: List<Pair<String, String>>, private val files: List<FilePart>) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        // Text fields go in list order; a repeated key adds another part rather than replacing
        // one.
        fields.forEach { (key, value) -> formData.append(key, value) }
        // With an empty file list the form holds only the text fields.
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
