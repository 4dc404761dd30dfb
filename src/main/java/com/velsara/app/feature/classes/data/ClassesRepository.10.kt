package com.velsara.app.feature.classes.data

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

/**
 * Repository for the admin SMS endpoints. Both calls return exceptions as Result.failure instead
 * of throwing them, so callers must check the Result.
 */
class ClassesRepository(private val api: ApiClient) {

    /**
     * Succeeds with Unit only after the request is sent, handleResponse returns, and the reply is
     * read as a String.
     */
    suspend fun sendBulkSms(req: SendBulkSmsRequest): Result<Unit> = try {
        val client = api
        val endpoint = ApiConfig.resolveUrl("/api/admin/sms/send-bulk")
        val body: Any? = req
        val builder = HttpRequestBuilder().apply {
            url(endpoint)
            header(HttpHeaders.Accept, "application/json")
            // JSON content type and body are only set when there is a body to send
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, client.client).execute()
        // The response text is read but not used
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Both arguments are sent unchanged in the JSON body.
     */
    suspend fun sendBulkPasswordSms(classId: Int, onlyWithoutPassword: Boolean): Result<ClassBulkPasswordSmsResponse> =
        try {
            val client = api
            val request = ClassBulkPasswordSmsRequest(classId = classId, onlyWithoutPassword = onlyWithoutPassword)
            val endpoint = ApiConfig.resolveUrl("/api/admin/students/bulk-password-sms")
            val builder = HttpRequestBuilder().apply {
                url(endpoint)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, client.client).execute()
            // A reply that cannot be read as ClassBulkPasswordSmsResponse also ends up as
            // Result.failure.
            Result.success(client.handleResponse(response).body<ClassBulkPasswordSmsResponse>())
        } catch (e: Exception) {
            Result.failure(e)
        }
}
