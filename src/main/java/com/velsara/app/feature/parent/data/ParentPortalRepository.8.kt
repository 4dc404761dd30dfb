package com.velsara.app.feature.parent.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiMessage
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
 * Each call returns request, response-handling and decoding exceptions as Result.failure instead
 * of throwing them to the caller.
 */
class ParentPortalRepository(private val api: ApiClient) {

    suspend fun registerChildForSummerCamp(studentId: Int): Result<ParentRegisterResponseDto> {
        return try {
            // The request body is sent with its type erased to Any.
            val body: Any = ParentChildActionRequest(studentId = studentId)
            val requestUrl = ApiConfig.resolveUrl("/api/parent/summer-camp/register")
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody(body)
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            // handleResponse runs before the body is decoded, so any exception it throws becomes
            // the failure instead of a decoding error.
            Result.success(
                api.handleResponse(response).body<ParentRegisterResponseDto>()
            )
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun cancelChildSummerCampRegistration(studentId: Int): Result<ApiMessage> {
        return try {
            // The student id goes in the path here, with no request body, whereas registration
            // sends it in the JSON body.
            val requestUrl = ApiConfig.resolveUrl("/api/parent/summer-camp/register/$studentId")
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, api.client).execute()
            Result.success(
                api.handleResponse(response).body<ApiMessage>()
            )
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

}
