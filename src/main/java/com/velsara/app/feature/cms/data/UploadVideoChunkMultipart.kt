/*
 * Appends its stored text fields and file byte arrays to a given Ktor FormBuilder, fields first,
 * tagging each file with its MIME type and quoted file name.
 */
package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class UploadVideoChunkMultipart(
    private val fields: List<Pair<String, String>>,
    private val files: List<FilePart>,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        for ((name, value) in fields) formData.append(name, value)
        // Files follow list order, and several files may share a partName and still appear as
        // separate parts.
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
