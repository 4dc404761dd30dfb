/*
 * Calls the student-portal HTTP endpoints through a shared ApiClient and hands every outcome back
 * as a Result. The earlier methods build the URL with ApiConfig.resolveUrl, send the request with
 * the Ktor client, pass the response through api.handleResponse and decode the body into a typed
 * DTO. The later methods delegate to ApiClient's get, post and download helpers instead. Every
 * public method runs inside the private call wrapper, so thrown exceptions become failures while
 * coroutine cancellation keeps propagating.
 */
package com.velsara.app.feature.student.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiMessage
import com.velsara.app.core.ui.portal.CertificateDto
import com.velsara.app.core.ui.portal.CertificatesResponseDto
import com.velsara.app.core.ui.portal.DcoinRankingDto
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

class StudentPortalRepository(private val api: ApiClient) {

    // Wraps the request in a Result, turning any Exception except cancellation into a failure.
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            // Because call is inline, the lambda's body is inlined into each suspend method, which
            // is why it can make suspend requests even though its type is a plain () -> T.
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of receiving a
            // failure value and carrying on as if the request had merely failed.
            throw e
        } catch (e: Exception) {
            // Only Exception subclasses are caught; Errors such as OutOfMemoryError still escape
            // the wrapper.
            Result.failure(e)
        }

    suspend fun requestPasswordSms(phone: String): Result<StudentRequestPasswordSmsResponse> = call {
        // Only surrounding whitespace is removed: " 12345 " is sent as "12345", but inner spaces
        // stay.
        val request = StudentRequestPasswordSmsRequest(phone = phone.trim())
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/auth/student-request-password-sms")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }
        // The body is decoded from what api.handleResponse returns, so any checks it makes run
        // before decoding; a decoding exception still ends up as a failure through call.
        api.handleResponse(response).body<StudentRequestPasswordSmsResponse>()
    }

    suspend fun getProfile(): Result<StudentProfileDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("/api/student/profile")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentProfileDto>()
    }

    /**
     * The id goes into the path unchanged, so zero or negative values are sent as they are.
     */
    suspend fun getDynamicQr(studentId: Int): Result<StudentDynamicQrDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("/api/student/$studentId/vending/qr")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentDynamicQrDto>()
    }

    suspend fun getVendingSummary(studentId: Int): Result<StudentVendingSummaryDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("/api/student/$studentId/vending/summary")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentVendingSummaryDto>()
    }

    suspend fun uploadAvatar(file: PickedFile): Result<StudentUploadAvatarResponse> = call {
        // The multipart body holds a single part keyed "file" that carries the picked file's raw
        // bytes.
        val parts = formData {
            append(
                key = "file",
                value = file.bytes,
                headers = Headers.build {
                    append(HttpHeaders.ContentType, file.mimeType)
                    // The part's headers carry the picked file's MIME type and use its name as the
                    // filename.
                    append(HttpHeaders.ContentDisposition, "form-data; name=\"file\"; filename=\"${file.name}\"")
                },
            )
        }
        // Unlike the JSON calls, this request sets no Accept header; only the form data and URL
        // are given.
        val response = api.client.submitFormWithBinaryData(
            url = ApiConfig.resolveUrl("/api/student/avatar"),
            formData = parts,
        )
        api.handleResponse(response).body<StudentUploadAvatarResponse>()
    }

    suspend fun cancelPendingAvatar(): Result<ApiMessage> = call {
        val response = api.client.delete(ApiConfig.resolveUrl("/api/student/avatar/pending")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<ApiMessage>()
    }

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ApiMessage> = call {
        // Neither password is trimmed, unlike the phone number, so leading or trailing spaces are
        // sent as part of the value.
        val request = StudentChangePasswordRequest(currentPassword = currentPassword, newPassword = newPassword)
        val response = api.client.post(ApiConfig.resolveUrl("/api/student/change-password")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }
        api.handleResponse(response).body<ApiMessage>()
    }

    suspend fun getEvents(): Result<StudentEventsResponseDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("/api/student/events")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentEventsResponseDto>()
    }

    /**
     * The request has no body; the event id travels only in the path, which is the same path
     * cancelEventRegistration uses with DELETE.
     */
    suspend fun registerForEvent(eventId: Int): Result<StudentRegisterResponseDto> = call {
        val response = api.client.post(ApiConfig.resolveUrl("/api/student/events/$eventId/register")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentRegisterResponseDto>()
    }

    suspend fun cancelEventRegistration(eventId: Int): Result<ApiMessage> = call {
        val response = api.client.delete(ApiConfig.resolveUrl("/api/student/events/$eventId/register")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<ApiMessage>()
    }

    suspend fun getSummerCamp(): Result<StudentSummerCampDto> = call {
        val response = api.client.get(ApiConfig.resolveUrl("/api/student/summer-camp")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentSummerCampDto>()
    }

    /**
     * Registering and cancelling use the same path and differ only by POST versus DELETE.
     */
    suspend fun registerForSummerCamp(): Result<StudentRegisterResponseDto> = call {
        val response = api.client.post(ApiConfig.resolveUrl("/api/student/summer-camp/register")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<StudentRegisterResponseDto>()
    }

    /**
     * Like the other DELETE calls, this sends no body and decodes an ApiMessage.
     */
    suspend fun cancelSummerCampRegistration(): Result<ApiMessage> = call {
        val response = api.client.delete(ApiConfig.resolveUrl("/api/student/summer-camp/register")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<ApiMessage>()
    }

    // The code names no path for these; they follow the /api/student/… pattern beside the calls above.
    suspend fun getHomework(): Result<StudentHomeworkResponseDto> =
        call { api.get<StudentHomeworkResponseDto>("/api/student/homework") }

    /**
     * The submission carries only the task id in the path; no file or body is attached here.
     */
    suspend fun submitHomework(taskId: Int): Result<ApiMessage> =
        call { api.post<ApiMessage>("/api/student/homework/$taskId/submit") }

    /**
     * The attachment is fetched by its id, and the attachment's own name is passed as
     * fallbackName.
     */
    suspend fun downloadHomeworkAttachment(file: HomeworkAttachmentDto): Result<DownloadedFile> =
        call { api.download("/api/student/homework/attachments/${file.id}", fallbackName = file.name) }

    /**
     * The ranking is decoded straight into DcoinRankingDto through api.get, without the explicit
     * Accept header the earlier calls set.
     */
    suspend fun getRanking(): Result<DcoinRankingDto> =
        call { api.get<DcoinRankingDto>("/api/student/dcoin-ranking") }

    suspend fun getCertificates(): Result<CertificatesResponseDto> =
        call { api.get<CertificatesResponseDto>("/api/student/certificates") }

    /**
     * The certificate is fetched by its id, and its fileName is passed as fallbackName.
     */
    suspend fun downloadCertificate(c: CertificateDto): Result<DownloadedFile> =
        call { api.download("/api/student/certificates/${c.id}", fallbackName = c.fileName) }
}
