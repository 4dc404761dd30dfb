/*
 * Wraps the admin HTTP endpoints for classes in suspend functions that return a Result instead of
 * throwing: listing and editing classes, class students, teachers, DCoin actions, SMS, attendance
 * and exams. Each request is built on api.client, mostly with paths turned into full URLs by
 * ApiConfig.resolveUrl. Each response is passed through api.handleResponse before its body is
 * decoded or read and discarded. Most methods catch Exception but rethrow CancellationException.
 * switchStudent and downloadAgreement use runCatching instead, and checkStopList returns its list
 * without a Result. The repository keeps no state besides the ApiClient, so its calls do not
 * depend on one another or on call order.
 */
package com.velsara.app.feature.classes.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.messageOf
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.stoplist.StopListMatch
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlin.reflect.typeOf
import kotlin.coroutines.cancellation.CancellationException

/**
 * Shared route prefix used only by switchStudent and downloadAgreement. The other methods spell
 * out the same "/api/admin/classes" prefix inline, so moving the route means editing both the
 * constant and those literals.
 */
private const val BASE = "/api/admin/classes"

/**
 * Depends on a single ApiClient. It uses its client for HTTP, handleResponse on every response it
 * builds, messageOf in dcoinAction and download in downloadAgreement.
 */
class ClassesRepository(private val api: ApiClient) {

    // Runs the block and wraps its value, or any exception it throws, in a Result
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            // Because call is inline, the block's body is inlined into the suspending caller. That
            // is why getClasses can make suspend HTTP calls from a block whose type is not
            // suspend.
            Result.success(block())
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so it must be caught and rethrown
            // before the general catch. Otherwise coroutine cancellation would be turned into an
            // ordinary failure and the cancelled coroutine would carry on.
            throw e
        } catch (e: Exception) {
            // Only Exception subclasses become Result.failure. Errors are not caught and still
            // propagate to the caller.
            Result.failure(e)
        }

    /**
     * الحصول على قائمة الفصول مع دعم الترقيم والبحث
     *
     *
     * @param search نص البحث
     * @param classDays أيام الدراسة
     */
    suspend fun getClasses(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
        stageId: Int? = null,
        shiftId: Int? = null,
        classDays: String? = null
    ): Result<ClassesPagedResponse> = call {
        // The request loop drops null values, so blank search and classDays strings are mapped to
        // null here to keep them out of the query. For example, page = 2 with search = "  " and
        // every other filter null sends page=2, pageSize=50, sortBy=displayOrder and sortOrder=asc
        // only.
        val params = mapOf(
            "page" to page,
            "pageSize" to pageSize,
            "search" to search?.takeIf { it.isNotBlank() },
            "stageId" to stageId,
            "shiftId" to shiftId,
            "classDays" to classDays?.takeIf { it.isNotBlank() },
            "sortBy" to "displayOrder",
            "sortOrder" to "asc"
        )

        // The path is written out here rather than taken from BASE. Both name the same route, so a
        // route change must update both.
        val url = ApiConfig.resolveUrl("/api/admin/classes")

        val response = api.client.get(url) {
            params.forEach { (key, value) ->
                value?.let {
                    // parameter sends each remaining value in its string form, so stageId = 3 goes
                    // out as stageId=3.
                    parameter(key, it)
                }
            }
            accept(ContentType.Application.Json)
        }

        // The handled response is decoded as ClassesPagedResponse. A decode error is thrown inside
        // call and comes back as a failed Result.
        api.handleResponse(response).body<ClassesPagedResponse>()
    }

    /** Deletes a class by id. DELETE {base}/api/admin/classes/{id} */
    suspend fun deleteClass(id: Int): Result<Unit> {
        // The request is built by hand in an HttpRequestBuilder and run with
        // HttpStatement.execute, rather than through a request helper. The class id is placed
        // straight into the path.
        return try {
            val path = "/api/admin/classes/$id"
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Delete
            val response: HttpResponse = HttpStatement(builder, api.client).execute()
            // The body is read as text only to finish the exchange. The method returns Unit
            // whatever the server sends, so callers learn only success or failure.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Sets a class's display order. POST {base}/api/admin/classes/{id}/display-order */
    suspend fun setDisplayOrder(classId: Int, order: Int): Result<Unit> {
        return try {
            val path = "/api/admin/classes/$classId/display-order"
            // Only the single order number is wrapped in SetDisplayOrderRequest and sent as JSON.
            // This sets one class's position, while reorderClasses sends a whole list in one call.
            val request = SetDisplayOrderRequest(order)
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response: HttpResponse = HttpStatement(builder, api.client).execute()
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the whole list of ClassOrderItem in one ReorderClassesRequest. Nothing here checks the
     * list, so an empty or duplicated list is posted as given.
     */
    suspend fun reorderClasses(items: List<ClassOrderItem>): Result<Unit> = try {
        val client = api
        val req = ReorderClassesRequest(items)
        val address = ApiConfig.resolveUrl("/api/admin/classes/reorder")
        val response = client.client.post(address) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
        }
        // The body is read to complete the call; its content is not used.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getClassDetail(id: Int): Result<ClassDetailDto> = try {
        val client = api
        val path = "/api/admin/classes/$id"
        // params is empty, so the loop below appends nothing and the GET goes to the bare detail
        // path. The loop only has an effect if entries are later added to this map.
        val params = emptyMap<String, Any?>()
        val address = ApiConfig.resolveUrl(path)
        val response = client.client.get(address) {
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // The DTO is decoded from the handled response. A body that does not match ClassDetailDto
        // throws and is returned as a failure by the catch below.
        Result.success(client.handleResponse(response).body<ClassDetailDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Every Exception thrown while building, sending or reading, except cancellation, is
     * returned as a failure instead of propagating.
     */
    suspend fun searchStudents(query: String): Result<List<StudentSearchItem>> = try {
        val client = api
        // query goes out exactly as given, without the blank check getClasses applies. A
        // whitespace-only query is still sent to the server.
        val params: Map<String, Any?> = mapOf("query" to query)
        val url = ApiConfig.resolveUrl("/api/admin/classes/students-search")
        val httpClient = client.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Null parameter values are left out of the query string
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, httpClient).execute()
        // The response is decoded as a list of StudentSearchItem, so a JSON array is expected.
        Result.success(client.handleResponse(response).body<List<StudentSearchItem>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * startDate and endDate are forwarded as the strings given. Their format and order are not
     * checked here and are left to the server.
     */
    suspend fun addStudentToClass(classId: Int, studentId: Int, startDate: String, endDate: String): Result<Unit> = try {
        val client = api
        val path = "/api/admin/classes/$classId/students"
        // The body is sent with the declared type Any
        val request: Any = AddStudentToClassRequest(studentId, startDate, endDate)
        val url = ApiConfig.resolveUrl(path)
        val httpClient = client.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, httpClient).execute()
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun removeStudentFromClass(classId: Int, classStudentId: Int): Result<Unit> {
        return try {
            // Uses the generic request helper, whose default method is replaced by DELETE inside
            // the block before the request is sent.
            val res = api.client.request(ApiConfig.resolveUrl("/api/admin/classes/$classId/students/$classStudentId")) {
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            // The response text is read only to complete the call, and the method yields Unit.
            api.handleResponse(res).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun quitStudent(classId: Int, classStudentId: Int): Result<Unit> {
        return try {
            // The quit request sends an empty JSON object as its body.
            val body: Any? = emptyMap<String, String>()
            // The quit action has its own sub-path under the same class-student URL that
            // removeStudentFromClass deletes.
            val res = api.client.request(ApiConfig.resolveUrl("/api/admin/classes/$classId/students/$classStudentId/quit")) {
                header(HttpHeaders.Accept, "application/json")
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(body)
                }
                // Setting the method after the body is fine, because the request is only sent once
                // this block has finished configuring it.
                method = HttpMethod.Post
            }
            api.handleResponse(res).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Thin wrappers על endpoints ייעודיים של כל class.
     */
    /** Toggle book status ללומד בכיתה; מחזיר את ה-status מהתשובה. */
    suspend fun toggleBook(classId: Int, studentId: Int): Result<Boolean> = try {
        val path = "/api/admin/classes/$classId/students/$studentId/book"
        val body: Any? = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl(path)
        // Posted with the helper, so no method assignment is needed. The empty map body serializes
        // as an empty JSON object, as in quitStudent.
        val response = api.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
        // Only the status field of BookToggleResponse is returned, so a successful Result carries
        // the Boolean from the response body rather than a value worked out here.
        Result.success(api.handleResponse(response).body<BookToggleResponse>().status)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** רשימת מורים בכיתה. */
    suspend fun getClassTeachers(classId: Int): Result<ClassTeachersDto> = try {
        val path = "/api/admin/classes/$classId/teachers"
        // params is empty, so no query string is added and the GET targets the teachers path
        // alone.
        val params: Map<String, Any?> = emptyMap()
        val url = ApiConfig.resolveUrl(path)
        val response = api.client.get(url) {
            // Only non-null query values are sent
            params.forEach { (key, value) ->
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // Decodes the teachers list as ClassTeachersDto. saveClassTeachers posts to the same path
        // with an AssignTeachersRequest.
        Result.success(api.handleResponse(response).body<ClassTeachersDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Save the list of teachers assigned to a class.
     * Calls POST /api/admin/classes/{classId}/teachers.
     */
    suspend fun saveClassTeachers(classId: Int, req: AssignTeachersRequest): Result<Unit> {
        return try {
            // Posts to the same path getClassTeachers reads, so listing and saving teachers differ
            // only by HTTP method.
            val response = api.client.post(ApiConfig.resolveUrl("/api/admin/classes/$classId/teachers")) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                // The body is sent with type info Any, not the request class
                setBody<Any>(req)
            }
            // The response text is read and dropped, so success carries no data back.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetch configured dcoin reasons, optionally filtered by actionType.
     */
    suspend fun getDcoinReasons(actionType: String? = null): Result<List<DcoinReason>> {
        return try {
            // This endpoint lives under /api/admin/dcoin rather than the classes route.
            val response = api.client.get(ApiConfig.resolveUrl("/api/admin/dcoin/reasons")) {
                url {
                    // actionType is appended only when non-null. Unlike getClasses there is no
                    // blank check, so any non-null string is sent as is.
                    actionType?.let { parameters.append("actionType", it) }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(api.handleResponse(response).body<List<DcoinReason>>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Posts a DCoin action for a student and returns the server's message text.
    suspend fun dcoinAction(
        classId: Int,
        studentId: Int,
        req: DcoinActionRequest
    ): Result<String> = try {
        // classId and studentId both go into the path, and the request body is sent as JSON.
        val resp = api.client.post(ApiConfig.resolveUrl("/api/admin/classes/$classId/students/$studentId/dcoin")) {
            header(HttpHeaders.Accept, ContentType.Application.Json.toString())
            contentType(ContentType.Application.Json); setBody<Any>(req)
        }
        // The raw response text is passed to messageOf. If it returns null, orEmpty turns that
        // into an empty string, so a successful Result always holds a String.
        Result.success(api.messageOf(api.handleResponse(resp).body<String>()).orEmpty())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** جلب خيارات النقل. */
    suspend fun getSwitchOptions(
        classStudentId: Int,
        stageId: Int? = null
    ): Result<SwitchOptionsDto> = try {
        // stageId is optional; a null value is skipped by the loop below. For example,
        // classStudentId = 8 with stageId = 2 requests .../switch-options/8?stageId=2, and with
        // stageId = null just .../switch-options/8.
        val query = mapOf("stageId" to stageId)
        val resp = api.client.get(ApiConfig.resolveUrl("/api/admin/classes/switch-options/$classStudentId")) {
            // Only non-null query values are sent.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, ContentType.Application.Json.toString())
        }
        // The options are decoded as SwitchOptionsDto. switchStudent then sends the chosen
        // newClassId for the same classStudentId.
        Result.success(api.handleResponse(resp).body<SwitchOptionsDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Moves a class student to another class; the response body is read and ignored. */
    suspend fun switchStudent(classStudentId: Int, newClassId: Int): Result<Unit> = runCatching {
        // Both ids travel in the JSON body rather than in the path, unlike the other class-student
        // calls.
        val request = SwitchStudentRequest(classStudentId, newClassId)
        // BASE supplies the prefix here, so this resolves to /api/admin/classes/switch-student.
        val url = ApiConfig.resolveUrl("$BASE/switch-student")
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        api.handleResponse(response).body<String>()
        // The trailing Unit makes Unit the block's value, so runCatching yields Result<Unit>
        // instead of the String that was read.
        Unit
    }

    /** Downloads a student's agreement document. */
    suspend fun downloadAgreement(classStudentId: Int, lang: String): Result<DownloadedFile> = runCatching {
        // The path is handed to api.download without ApiConfig.resolveUrl. fallbackName is built
        // from the arguments: classStudentId = 12 and lang = "en" give kontrakt_12_en.docx.
        api.download(
            "$BASE/agreements/$classStudentId/$lang",
            fallbackName = "kontrakt_${classStudentId}_$lang.docx",
        )
    }

    suspend fun sendBulkSms(req: SendBulkSmsRequest): Result<Unit> = try {
        val client = api
        // This endpoint sits under /api/admin/sms, outside the classes route.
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
        // The builder is executed through HttpStatement, the same path taken by the other
        // hand-built requests.
        val response = HttpStatement(builder, client.client).execute()
        // The response text is read but not used
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun sendBulkPasswordSms(classId: Int, onlyWithoutPassword: Boolean): Result<ClassBulkPasswordSmsResponse> =
        try {
            val client = api
            // Named arguments fill the request. onlyWithoutPassword is forwarded unchanged for the
            // server to apply.
            val request = ClassBulkPasswordSmsRequest(classId = classId, onlyWithoutPassword = onlyWithoutPassword)
            // Posted to the students route even though the request is scoped by classId.
            val endpoint = ApiConfig.resolveUrl("/api/admin/students/bulk-password-sms")
            val builder = HttpRequestBuilder().apply {
                url(endpoint)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, client.client).execute()
            // Unlike sendBulkSms, the reply is decoded into ClassBulkPasswordSmsResponse and
            // returned.
            Result.success(client.handleResponse(response).body<ClassBulkPasswordSmsResponse>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getAttendances(classId: Int): Result<ClassAttendancesResponse> = try {
        val path = "/api/admin/classes/$classId/attendances"
        // params is empty, so the loop adds no query and the GET hits the attendances path alone.
        val params = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null values become query parameters
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // Decodes through the call with typeInfo and casts the nullable result. A null body makes
        // the cast to the non-null type throw, which the catch returns as a failure.
        val resp = handled.call.bodyNullable(typeInfo<ClassAttendancesResponse>()) as ClassAttendancesResponse
        Result.success(resp)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun initAttendance(classId: Int, date: String): Result<AttendanceSheetDto> = try {
        val path = "/api/admin/classes/$classId/attendances/init"
        // date is appended as its string value with no format check here. Since the map holds a
        // non-null String, the null check below always passes and date is always sent.
        val params = mapOf("date" to date)
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null values become query parameters
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // Same nullable decode and cast as getAttendances, so a null body ends as a failed Result.
        val resp = handled.call.bodyNullable(typeInfo<AttendanceSheetDto>()) as AttendanceSheetDto
        Result.success(resp)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Fetches an attendance sheet by id and creates an attendance record for a class through the API client.
    /**
     * Any exception thrown here, except coroutine cancellation, is returned as a failure
     * instead of being thrown to the caller.
     */
    suspend fun getAttendanceDetail(id: Int): Result<AttendanceSheetDto> = try {
        val client = api
        // This path takes the attendance's own id, not a class id. updateAttendance and
        // deleteAttendance use the same path with PUT and DELETE.
        val path = "/api/admin/attendances/$id"
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        // Null query values are left out of the request
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response: HttpResponse = HttpStatement(builder, client.client).execute()
        // Decoded into the same AttendanceSheetDto that initAttendance returns.
        Result.success(client.handleResponse(response).body<AttendanceSheetDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun createAttendance(classId: Int, req: SaveAttendanceRequest): Result<SaveAttendanceResponse> = try {
        val client = api
        // Posts to the same path getAttendances reads, so listing and creating attendance share
        // one URL and differ by method.
        val path = "/api/admin/classes/$classId/attendances"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        // The body is sent with the type info of Any
        builder.setBody<Any>(req)
        builder.method = HttpMethod.Post
        val response: HttpResponse = HttpStatement(builder, client.client).execute()
        // The decoded SaveAttendanceResponse is returned; updateAttendance yields the same type.
        Result.success(client.handleResponse(response).body<SaveAttendanceResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Each call builds a fresh request on api.client and reports failure through Result instead of
     * throwing.
     */
    // ── Exams ─────────────────────────────────────────────────────────────

    suspend fun getExams(classId: Int): Result<ClassExamsResponse> = try {
        // Exam calls mirror the attendance ones. Listing and init are keyed by classId under the
        // classes route, while detail, update and delete use the exam id under /api/admin/exams.
        val path = "/api/admin/classes/$classId/exams"
        val params = emptyMap<String, Any?>()
        val endpoint = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(endpoint)
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ClassExamsResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun initExam(classId: Int): Result<ExamDetailDto> = try {
        // Init is a GET that returns an ExamDetailDto, the same type getExamDetail decodes. Unlike
        // initAttendance it takes no date.
        val path = "/api/admin/classes/$classId/exams/init"
        val params = emptyMap<String, Any?>()
        val endpoint = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(endpoint)
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        // Decoded with body, while getExamDetail reads the same type through bodyNullable and an
        // explicit TypeInfo.
        Result.success(api.handleResponse(response).body<ExamDetailDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // GET the detail of one exam and decode it as ExamDetailDto.
    suspend fun getExamDetail(id: Int): Result<ExamDetailDto> = try {
        val path = "/api/admin/exams/$id"
        val params = emptyMap<String, Any?>()
        val url = ApiConfig.resolveUrl(path)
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
        val checked = api.handleResponse(response)
        // The reflected type may be unavailable at runtime; fall back to the class alone.
        val type = runCatching { typeOf<ExamDetailDto>() }.getOrNull()
        // TypeInfo pairs the class with the reflected type when typeOf succeeded, and with null
        // otherwise.
        val body = checked.call.bodyNullable(TypeInfo(ExamDetailDto::class, type))
        // The nullable body is cast to ExamDetailDto. A null body throws here and is returned as a
        // failure.
        Result.success(body as ExamDetailDto)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // POST a new exam for the given class as JSON and decode the reply as SaveExamResponse.
    suspend fun createExam(classId: Int, req: SaveExamRequest): Result<SaveExamResponse> =
        try {
            // Posts to the same path getExams reads; listing and creating exams differ only by
            // method.
            val path = "/api/admin/classes/$classId/exams"
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(req)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // The reflected type may be unavailable at runtime; fall back to the class alone.
            val type = runCatching { typeOf<SaveExamResponse>() }.getOrNull()
            val body = checked.call.bodyNullable(TypeInfo(SaveExamResponse::class, type))
            // Same cast as getExamDetail, so a null body becomes a failed Result rather than a
            // null value.
            Result.success(body as SaveExamResponse)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Calls that update and delete an exam through the API client and return
     * their outcome wrapped in a Result.
     */
    // ── Exam update & delete ─────────────────────────────────────────────────

    suspend fun updateExam(id: Int, req: SaveExamRequest): Result<SaveExamResponse> =
        try {
            // Sends the same SaveExamRequest shape as createExam but with PUT to the exam's own
            // id, and decodes the same SaveExamResponse.
            val response = api.client.put(ApiConfig.resolveUrl("/api/admin/exams/$id")) {
                header(HttpHeaders.Accept, "application/json")
                if (req != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(req)
                }
            }
            Result.success(api.handleResponse(response).body<SaveExamResponse>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun deleteExam(id: Int): Result<Unit> =
        try {
            // The delete helper sets the method, so only the Accept header is configured.
            val response = api.client.delete(ApiConfig.resolveUrl("/api/admin/exams/$id")) {
                header(HttpHeaders.Accept, "application/json")
            }
            // The response text is read but not used.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Reads the class form references and a single class for editing from the admin API,
    // each wrapped in a Result.
    suspend fun getClassFormReferences(): Result<ClassFormReferencesDto> = try {
        val client = api
        val query = emptyMap<String, Any?>()
        // Fixed path with no arguments, and the empty query map adds nothing to it.
        val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/form-references")
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client.client).execute()
        // The references are decoded into ClassFormReferencesDto.
        Result.success(client.handleResponse(response).body<ClassFormReferencesDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getClassForEdit(id: Int): Result<ClassEditDto> = try {
        val client = api
        // The edit view has its own path, separate from the detail path used by getClassDetail,
        // and decodes ClassEditDto.
        val path = "/api/admin/classes/$id/edit"
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client.client).execute()
        Result.success(client.handleResponse(response).body<ClassEditDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getSubCategories(categoryId: Int): Result<List<IdName>> {
        // Every exception except coroutine cancellation comes back as a failure rather than
        // being thrown, so callers must check the Result.
        return try {
            // Subcategories are looked up by category id. getSubjects then takes a subcategory id
            // from this result.
            val path = "/api/admin/classes/categories/$categoryId/subcategories"
            val params = emptyMap<String, Any?>()
            val builder = HttpRequestBuilder()
            builder.url(ApiConfig.resolveUrl(path))
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            // body() has no explicit type argument. It is inferred from the expected
            // Result<List<IdName>>, so changing the return type changes what is decoded.
            Result.success(res.body())
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getSubjects(subCategoryId: Int): Result<List<IdName>> {
        return try {
            // Same flow as getSubCategories, one level down: a subcategory id gives its subjects
            // as IdName pairs.
            val path = "/api/admin/classes/subcategories/$subCategoryId/subjects"
            val params = emptyMap<String, Any?>()
            val builder = HttpRequestBuilder()
            builder.url(ApiConfig.resolveUrl(path))
            // Only non-null query parameters are sent
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            // As in getSubCategories, the decoded type comes from the declared return type.
            Result.success(res.body())
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    // Saves a class record through the admin API, where the id selects an update
    // or a create, and checks a student against the stop list.
    suspend fun saveClass(id: Int?, dto: ClassSaveDto?): Result<Unit> = try {
        // id picks the verb. A null or non-positive id creates via POST /api/admin/classes, and
        // any positive id updates via PUT /api/admin/classes/{id}; for example, id = 0 posts while
        // id = 7 puts to .../classes/7.
        val resp: HttpResponse = if (id != null && id > 0) {
            api.client.put(ApiConfig.resolveUrl("/api/admin/classes/$id")) {
                header(HttpHeaders.Accept, "application/json")
                // With a null dto the request goes out with neither a body nor a JSON content
                // type.
                if (dto != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(dto)
                }
            }
        } else {
            api.client.post(ApiConfig.resolveUrl("/api/admin/classes")) {
                header(HttpHeaders.Accept, "application/json")
                if (dto != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(dto)
                }
            }
        }
        // Both branches share this read. The reply text is discarded, and Unit is returned on
        // success.
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    suspend fun checkStopList(studentId: Int): List<StopListMatch> {
        // Not wrapped in a Result. Whatever StopList.check throws reaches the caller, and its list
        // of matches is returned unchanged.
        return StopList.check(api, studentId)
    }

    /**
     * PUT /api/admin/attendances/{id} → updates an existing attendance from [SaveAttendanceRequest].
     */
    suspend fun updateAttendance(id: Int, req: SaveAttendanceRequest): Result<SaveAttendanceResponse> {
        return try {
            // Same path as getAttendanceDetail and deleteAttendance, told apart only by the PUT
            // method.
            val path = "/api/admin/attendances/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
                method = HttpMethod.Put
            }
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // Decoded with body into SaveAttendanceResponse, the same type createAttendance
            // returns.
            Result.success(handled.body<SaveAttendanceResponse>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * DELETE /api/admin/attendances/{id} → deletes an existing attendance.
     */
    suspend fun deleteAttendance(id: Int): Result<Unit> {
        return try {
            // Targets the attendance id itself; no class id is needed to delete.
            val path = "/api/admin/attendances/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // The response body is read as text and discarded
            handled.body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
