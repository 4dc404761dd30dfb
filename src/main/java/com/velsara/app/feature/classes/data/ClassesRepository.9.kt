package com.velsara.app.feature.classes.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

private const val BASE = "/api/admin/classes"

class ClassesRepository(private val api: ApiClient) {
    /** Moves a class student to another class; the response body is read and ignored. */
    suspend fun switchStudent(classStudentId: Int, newClassId: Int): Result<Unit> = runCatching {
        val request = SwitchStudentRequest(classStudentId, newClassId)
        val url = ApiConfig.resolveUrl("$BASE/switch-student")
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        // The body is read only after handleResponse has seen the response; its text is dropped,
        // and any exception from here or execute becomes a failed Result.
        api.handleResponse(response).body<String>()
        // The explicit Unit keeps the Result type independent of the body read above.
        Unit
    }

    /** Downloads a student's agreement document. */
    suspend fun downloadAgreement(classStudentId: Int, lang: String): Result<DownloadedFile> = runCatching {
        api.download(
            "$BASE/agreements/$classStudentId/$lang",
            suggestedName = "kontrakt_${classStudentId}_$lang.docx",
        )
    }

}
