/*
 * When invoked on a Ktor FormBuilder, appends every name-value field as text and then every file
 * as a byte part under its partName.
 */
package com.velsara.app.feature.cms.data

import com.velsara.app.core.network.FilePart
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class UploadBlogImageMultipart(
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
                    // The file name is wrapped in double quotes in the disposition header, so a
                    // name containing spaces stays one parameter value.
                    append(HttpHeaders.ContentDisposition, "filename=\"${f.fileName}\"")
                },
            )
        }
    }
}
