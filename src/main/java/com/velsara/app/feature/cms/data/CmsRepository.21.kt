package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.messageOf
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

/**
 * Every call wraps thrown exceptions in Result.failure instead of rethrowing, and every path is
 * built under base.
 */
class CmsRepository(
    private val api: ApiClient,
    private val base: String,
) {

    suspend fun deleteLocalization(id: Int): Result<Unit> = try {
        val path = "$base/localization/$id"
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Delete
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // The body is read but not used; reading it fails on a null body.
        response.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun exportLocalization(format: String): Result<DownloadedFile> = try {
        Result.success(
            if (format == "zip") {
                api.download("$base/localization/export-zip", fileName = "SharedResources.zip")
            } else {
                // "json-de" gives lang "de" and file "localization-de.json"; a format without the
                // prefix is passed through whole as the language.
                val lang = format.removePrefix("json-")
                api.download(
                    "$base/localization/export-json",
                    params = mapOf("lang" to lang),
                    fileName = "localization-$lang.json",
                )
            }
        )
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun syncResx(): Result<String> = try {
        val path = "$base/localization/sync-resx"
        // Declared nullable but set to an empty map, so the JSON content type and body are always
        // set.
        val payload: Any? = emptyMap<String, String>()
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        if (payload != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody(payload)
        }
        builder.method = HttpMethod.Post
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        val raw = response.body<String>()
        Result.success(api.messageOf(raw))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
