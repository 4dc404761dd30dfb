package com.velsara.app.feature.teacher.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo
import kotlin.coroutines.cancellation.CancellationException


/**
 * Teacher endpoints are exposed as Result values: each public method runs a GET inside call, so
 * errors thrown while sending, checking or decoding come back as failures instead of propagating.
 */
class TeacherRepository(private val api: ApiClient) {

    // Builds a JSON GET request for the resolved path, skipping null query values,
    // lets the client check the response and decodes the body as T.
    private suspend inline fun <reified T> get(
        path: String,
        query: Map<String, Any?> = emptyMap(),
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        for ((k, v) in query) {
            // Non-null values are sent as text via toString, so mapOf("page" to 2, "q" to null)
            // yields only page=2.
            if (v != null) {
                builder.url.parameters.append(k, v.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        // The checked response, not the raw one, is the one whose body is read.
        val checked = api.handleResponse(response)
        // Reified typeInfo keeps generic arguments, so a List element type is decoded rather than
        // erased.
        return checked.call.bodyNullable(typeInfo<T>()) as T
    }

    /**
     * Inline, so block can make the suspend get calls.
     */
    private suspend inline fun <reified T> call(block: () -> T): Result<T> =
        try { Result.success(block()) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Home ──────────────────────────────────────────────────────────────────

    suspend fun getHome(): Result<TeacherHomeDto> = call {
        get<TeacherHomeDto>("/api/teacher/home")
    }

    // ── Classes ───────────────────────────────────────────────────────────────

    suspend fun getClassStudents(classId: Int): Result<List<TeacherClassStudentDto>> = call {
        // A classId of 7 gives /api/teacher/classes/7/students.
        get<List<TeacherClassStudentDto>>("/api/teacher/classes/$classId/students")
    }

    // ---- from TeacherRepository.2.kt
    /*
     * Sends a teacher's D-coin gift as a JSON POST and reads the D-coin history with a GET, each to a
     * path resolved by ApiConfig.resolveUrl. Both calls pass the raw response through
     * api.handleResponse before decoding the body, and any exception from resolving, sending, checking
     * or decoding is returned as Result.failure rather than thrown.
     */
    
    
    // Suspending calls that send a teacher's D-coin gift and read the D-coin history.
    suspend fun giveDcoin(req: GiveDcoinRequest): Result<GiveDcoinResponse> = try {
        val endpoint = ApiConfig.resolveUrl("/api/teacher/dcoin/give")
        val response = api.client.request {
            url(endpoint)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is sent with the untyped Any body type.
            setBody<Any>(req)
            method = HttpMethod.Post
        }
        // Decoding happens only on what handleResponse returns, so whatever it throws ends in the
        // catch below.
        Result.success(api.handleResponse(response).body<GiveDcoinResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getDcoinHistory(): Result<TeacherDcoinHistoryDto> = try {
        // The map is empty, so the loop below appends nothing and the request carries no query
        // string.
        val params = emptyMap<String, Any?>()
        val endpoint = ApiConfig.resolveUrl("/api/teacher/dcoin/history")
        val response = api.client.request {
            url(endpoint)
            // Only non-null query values are appended.
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        Result.success(api.handleResponse(response).body<TeacherDcoinHistoryDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- from TeacherRepository.3.kt
    /*
     * Reads and creates homework for one teacher class over HTTP with Ktor. Both methods resolve a
     * class-scoped path through ApiConfig, build a request that asks for JSON, run it on the shared
     * client from ApiClient, and decode the body only after handleResponse has accepted the response.
     * Any exception thrown while sending, checking or decoding ends up as a failed Result.
     */
    
    
    // Each call builds the request, sends it, lets the API client check the response
    // and returns the decoded body wrapped in a Result.
    /**
     * For classId 7 this sends GET to the resolved form of /api/teacher/classes/7/homework.
     */
    suspend fun getHomework(classId: Int): Result<TeacherHomeworkListDto> = try {
        val path = "/api/teacher/classes/$classId/homework"
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Null query values are left out of the URL.
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<TeacherHomeworkListDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts to the same path that getHomework reads, so for classId 7 both calls use
     * /api/teacher/classes/7/homework.
     */
    suspend fun createHomework(classId: Int, req: CreateHomeworkRequest): Result<TeacherOkResponse> = try {
        val path = "/api/teacher/classes/$classId/homework"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val body: Any? = req
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            // Since req is non-null, this branch always runs, so every POST carries a JSON content
            // type and body.
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<TeacherOkResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- from TeacherRepository.4.kt
    /*
     * Calls the server's teacher endpoints for managing users, groups, their memberships and homework
     * attachments, and returns each reply as a Kotlin Result. Most methods wrap one ApiClient get,
     * post, patch or delete in runCatching, so any thrown error becomes a failure value. Deleting
     * homework and uploading a homework file build their requests on the raw client instead. They
     * resolve the URL through ApiConfig and pass the response through handleResponse before decoding
     * it. The class keeps no state of its own.
     */
    /**
     * A try/catch is used here instead of runCatching, so only Exception subclasses become
     * failures and other Throwables propagate to the caller.
     */
    suspend fun deleteHomework(id: Int): Result<TeacherOkResponse> = try {
        val path = "/api/teacher/homework/$id"
        val url = ApiConfig.resolveUrl(path)
        val response = api.client.delete(url) {
            header(HttpHeaders.Accept, "application/json")
        }
        // The response goes through handleResponse first, and only the object it returns is
        // decoded as the OK reply.
        Result.success(api.handleResponse(response).body<TeacherOkResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun uploadHomeworkFile(taskId: Int, file: PickedFile): Result<HomeworkAttachmentsResponse> = try {
        val path = "/api/teacher/homework/$taskId/attachments"
        // A single-element list of FileParts lets the form builder below handle one file or many
        // in the same way.
        val files = listOf(
            FilePart(
                partName = "files",
                fileName = file.name,
                bytes = file.bytes,
                mimeType = file.mimeType,
            ),
        )
        val url = ApiConfig.resolveUrl(path)
        // The multipart body is posted to the absolute URL from resolveUrl rather than to the
        // relative path.
        val response = api.client.submitFormWithBinaryData(
            url = url,
            formData = formData {
                // Each file goes in as a binary part carrying its content type and file name
                files.forEach { part ->
                    append(
                        part.partName,
                        part.bytes,
                        Headers.build {
                            append(HttpHeaders.ContentType, part.mimeType)
                            // Only the file name is given in Content-Disposition; the part name
                            // comes from part.partName in the append call.
                            append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                        },
                    )
                }
            },
        ) {
            // The method is set to POST explicitly on the request builder.
            method = HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<HomeworkAttachmentsResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- from TeacherRepository.5.kt
    /*
     * Wraps teacher homework HTTP calls in Result values: deleting an attachment, downloading one, and
     * reviewing a student's submission. Each call resolves its path through ApiConfig and sends the
     * request with the client held by ApiClient. It passes the response through handleResponse before
     * decoding the JSON, and turns any thrown Exception into Result.failure.
     */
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
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun downloadHomeworkAttachment(file: HomeworkAttachmentDto): Result<DownloadedFile> = try {
        // The attachment's id picks the path, and its name is passed on as fallbackName.
        Result.success(api.download("/api/teacher/homework/attachments/${file.id}", fallbackName = file.name))
    } catch (e: CancellationException) {
        throw e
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
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- from TeacherRepository.6.kt
    /*
     * Wraps two teacher endpoints as suspend calls that resolve a path through ApiConfig, send
     * JSON-accepting requests on the shared ApiClient's client, pass the response through
     * handleResponse, and decode the body into a DTO. Any Exception thrown along the way comes back as
     * Result.failure instead of propagating.
     */
    
    
    // Teacher event loading and attendance marking calls.
    suspend fun getEvents(): Result<TeacherEventsDto> = try {
        // The map is empty, so the loop below adds nothing and the request carries no query
        // string.
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl("/api/teacher/events")
        val response = api.client.get(resolvedUrl) {
            // Only non-null query parameters are sent.
            params.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // handleResponse runs before decoding, so anything it throws ends up in the failure branch
        // rather than reaching body.
        Result.success(api.handleResponse(response).body<TeacherEventsDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun markEventAttendance(
        eventId: Int,
        studentId: Int,
        attended: Boolean?,
    ): Result<TeacherOkResponse> = try {
        val path = "/api/teacher/events/$eventId/attendance"
        // The eventId goes in the path, while studentId and the nullable attended value go in the
        // JSON body.
        val request = EventAttendanceRequest(studentId = studentId, attended = attended)
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val response = api.client.post(resolvedUrl) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }
        Result.success(api.handleResponse(response).body<TeacherOkResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- from TeacherRepository.7.kt
    /*
     * Posts teacher actions for an event and returns the decoded reply in a Result. Each call resolves
     * its path to a full URL, sends through the shared client, passes the response to handleResponse
     * before decoding, and turns any Exception into a failure.
     */
    /** Grants D-coins for an event to the given students. */
    suspend fun eventDcoin(eventId: Int, studentIds: List<Int>): Result<GiveDcoinResponse> = try {
        // With eventId 7 the path is /api/teacher/events/7/dcoin.
        val path = "/api/teacher/events/$eventId/dcoin"
        // Sent with a plain Any body type, as the server call is built generically.
        val request: Any = EventDcoinRequest(studentIds)
        val response = api.client.post(ApiConfig.resolveUrl(path)) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        Result.success(
            api.handleResponse(response).body<GiveDcoinResponse>(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Errors from sending, from handleResponse or from decoding all end here as a failure
        // value.
        Result.failure(e)
    }

    /** Notifies the groups attached to an event. */
    suspend fun notifyGroups(eventId: Int): Result<EventNotifyResponse> = try {
        val path = "/api/teacher/events/$eventId/notify"
        // Unlike eventDcoin, this post sends no body, so the event id in the path is its only
        // input.
        val response = api.client.post(ApiConfig.resolveUrl(path)) {
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(
            api.handleResponse(response).body<EventNotifyResponse>(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- from TeacherRepository.8.kt
    /*
     * Wraps two summer-camp endpoints in suspend calls that each build a Ktor request by hand, send it
     * through the shared ApiClient's client, pass the response to handleResponse and decode the JSON
     * body into a DTO. Both return a Result, so an exception from building, sending, checking or
     * decoding comes back as a failure instead of being thrown.
     */
    // Fetches the summer camp details.
    suspend fun getCamp(): Result<TeacherCampDto> =
        try {
            // The map is empty, so the loop below appends no query parameters; an entry with a
            // null value would be skipped rather than sent.
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl("/api/teacher/summer-camp")
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<TeacherCampDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Registers the teacher for the summer camp.
    suspend fun joinCamp(): Result<TeacherOkResponse> =
        try {
            val url = ApiConfig.resolveUrl("/api/teacher/summer-camp/register")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The POST carries no request body, only the Accept header.
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<TeacherOkResponse>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // ---- from TeacherRepository.9.kt
    /*
     * Wraps two teacher and staff HTTP endpoints as suspend calls that return Result. Each call
     * resolves its path through ApiConfig, builds a request by hand, and executes it on the
     * ApiClient's client. It then passes the response through handleResponse before decoding the JSON
     * body. Any exception from building, sending, checking or decoding becomes Result.failure instead
     * of propagating.
     */
    suspend fun leaveCamp(): Result<TeacherOkResponse> =
        try {
            val url = ApiConfig.resolveUrl("/api/teacher/summer-camp/register")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // Leaving the camp sends DELETE to the same register path.
            builder.method = HttpMethod.Delete
            val response = HttpStatement(builder, api.client).execute()
            // The body is decoded only after handleResponse returns.
            Result.success(api.handleResponse(response).body<TeacherOkResponse>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getVendingQr(): Result<StaffQrDto> =
        try {
            // The map is empty, so the loop below appends nothing and the GET has no query string.
            val params: Map<String, Any?> = emptyMap()
            val url = ApiConfig.resolveUrl("/api/staff/vending/qr")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query parameters are sent.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<StaffQrDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // ---- from TeacherRepository.10.kt
    /*
     * Wraps the teacher and staff HTTP endpoints in suspend functions that return Result, so any
     * thrown Exception becomes Result.failure instead of reaching the caller. Plain reads and the
     * profile update go through ApiClient's get and put helpers. The vending summary and the avatar
     * upload build an HttpRequestBuilder by hand, run it on api.client, pass the response to
     * api.handleResponse and only then read the body. The calls are independent of one another and
     * share only the one ApiClient.
     */
    suspend fun getVendingSummary(): Result<StaffVendingSummaryDto> = try {
        val params = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl("/api/staff/vending/summary")
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null query parameters are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        // The raw response goes through api.handleResponse first, and the body is read from the
        // call it returns.
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The cast to a non-null type throws if the body deserializes to null, and the catch below
        // turns that into Result.failure.
        val res = checked.call.bodyNullable(typeInfo<StaffVendingSummaryDto>()) as StaffVendingSummaryDto
        Result.success(res)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun uploadAvatar(file: PickedFile): Result<TeacherAvatarResponse> = try {
        val fileName = file.name
        val fileBytes = file.bytes
        val fileMimeType = file.mimeType
        val fields = emptyMap<String, String>()
        val url = ApiConfig.resolveUrl("/api/teacher/avatar")
        // Multipart body: plain fields first, then the file part under "file"
        val parts = formData {
            for ((key, value) in fields) {
                append(key, value)
            }
            // The bytes are sent with the file's own type and name, so photo.png of type image/png
            // gives filename="photo.png".
            append("file", fileBytes, Headers.build {
                append(HttpHeaders.ContentType, fileMimeType)
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
            })
        }
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        // No Content-Type header is set here because MultiPartFormDataContent supplies the
        // multipart type and its boundary.
        builder.setBody(MultiPartFormDataContent(parts))
        builder.url(url)
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // As with the summary, a null body fails the cast and comes back as Result.failure.
        val res = checked.call.bodyNullable(typeInfo<TeacherAvatarResponse>()) as TeacherAvatarResponse
        Result.success(res)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
