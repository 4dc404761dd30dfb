/*
 * Wraps teacher homework HTTP calls in Result values: deleting an attachment, downloading one, and
 * reviewing a student's submission. Each call resolves its path through ApiConfig and sends the
 * request with the client held by ApiClient. It passes the response through handleResponse before
 * decoding the JSON, and turns any thrown Exception into Result.failure.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class TeacherRepository(private val api: ApiClient) {
    /**
     * Sends a DELETE asking for JSON; the TeacherOkResponse is decoded only after handleResponse
     * has returned.
     */
    suspend fun deleteHomeworkAttachment(id: Int): Result<TeacherOkResponse> = try {
        val client = api
        val url = ApiConfig.resolveUrl("/api/teacher/homework/attachments/$id")
        val response = client.client.delete(url) {
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(client.handleResponse(response).body<TeacherOkResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun downloadHomeworkAttachment(file: HomeworkAttachmentDto): Result<DownloadedFile> = try {
        // The attachment's id picks the path, and its name is passed on as defaultName.
        Result.success(api.download("/api/teacher/homework/attachments/${file.id}", defaultName = file.name))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts studentId and accept as a JSON body to the review path of taskId; for example, task 7
     * goes to /api/teacher/homework/7/review.
     */
    suspend fun reviewHomework(taskId: Int, studentId: Int, accept: Boolean): Result<ReviewHomeworkResponse> = try {
        val client = api
        val request = ReviewHomeworkRequest(studentId, accept)
        val url = ApiConfig.resolveUrl("/api/teacher/homework/$taskId/review")
        val response = client.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is sent with the type info of Any, not of the request class.
            setBody<Any>(request)
        }
        Result.success(client.handleResponse(response).body<ReviewHomeworkResponse>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
