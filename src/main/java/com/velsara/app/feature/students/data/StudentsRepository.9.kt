package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.forms.ChannelProvider
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.header
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.utils.io.ByteReadChannel

class StudentsRepository(
    private val api: ApiClient
) {
    suspend fun saveStudent(
        dto: StudentEditDto,
        avatarBytes: ByteArray? = null,
        avatarName: String? = null
    ): Result<Int> = try {
        val fields = mutableMapOf(
            "lastName" to dto.lastName,
            "firstName" to dto.firstName,
            "fathersName" to dto.fathersName,
            "birthDate" to dto.birthDate,
            "documentNumber" to dto.documentNumber,
            "parentSurname" to dto.parentSurname,
            "parentName" to dto.parentName,
            "relativeness" to dto.relativeness,
            "mobilePhone" to dto.mobilePhone,
            "phone2" to dto.phone2,
            "homePhone" to dto.homePhone,
            "addressLine1" to dto.addressLine1,
            "addressRegion" to dto.addressRegion,
            "school" to dto.school,
        ).apply {
            // Ids that are null or not positive are left out of the form rather than sent.
            dto.documentSeriesId?.takeIf { it > 0 }?.let { put("documentSeriesId", it.toString()) }
            dto.welayatId?.takeIf { it > 0 }?.let { put("welayatId", it.toString()) }
            dto.etrapId?.takeIf { it > 0 }?.let { put("etrapId", it.toString()) }
        }

        // The extension is lowercased, so "a.PNG" is image/png. A null name, no dot or any other
        // extension gives image/jpeg.
        val avatarContentType = when (avatarName?.substringAfterLast('.')?.lowercase()) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }

        // Must use the same dto.id > 0 test as the method choice below.
        val url = if (dto.id > 0) "/api/admin/students/${dto.id}" else "/api/admin/students"

        val form = formData {
            fields.forEach { (k, v) -> append(k, v) }
            // The avatar part is sent only when both bytes and name are given.
            if (avatarBytes != null && avatarName != null) {
                append("avatarImage", ChannelProvider { ByteReadChannel(avatarBytes) }, Headers.build {
                    append(HttpHeaders.ContentDisposition, """form-data; name="avatarImage"; filename="$avatarName"""")
                    append(HttpHeaders.ContentType, avatarContentType)
                })
            }
        }

        val resp = api.client.submitFormWithBinaryData(ApiConfig.resolveUrl(url), form) {
            // существующий студент обновляется через PUT, новый создаётся через POST
            method = if (dto.id > 0) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }

        val handled = api.handleResponse(resp)

        // парсим id из ответа; если его нет, остаётся dto.id
        val body = handled.body<String>()
        // Only the first "id" in the body counts, e.g. {"id":42} gives 42. No match, or a number
        // too big for Int, falls back to dto.id, which is 0 or less for a new student.
        val idRegex = Regex("""\"id\"\s*:\s*(\d+)""")
        val id = idRegex.find(body)?.groupValues?.get(1)?.toIntOrNull() ?: dto.id
        Result.success(id)
    } catch (e: Exception) {
        // Any failure, including a bad response, is returned as a failure Result.
        Result.failure(e)
    }
}
