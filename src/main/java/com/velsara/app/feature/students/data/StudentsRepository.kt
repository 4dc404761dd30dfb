/*
 * Wraps the admin HTTP endpoints for students, reference lookups, avatar requests, vending cards,
 * D-coin revokes, the stop list and the waiting list as suspend functions that return Kotlin
 * Result values. Nearly every method resolves a relative path through ApiConfig.resolveUrl and
 * builds a Ktor request, either on an HttpRequestBuilder run as an HttpStatement or through the
 * client's get, post, delete, request or form helpers. It sets Accept to JSON and passes the
 * response through ApiClient.handleResponse before reading the body. Any Exception from building,
 * sending, checking or decoding becomes Result.failure, while CancellationException is rethrown.
 * The injected ApiClient is the only collaborator the requests share, and checkStopList is the one
 * method that hands off to StopList.check and returns its list without a Result wrapper.
 */
package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.stoplist.StopListMatch
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.ChannelProvider
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.coroutines.cancellation.CancellationException


// Student list and student detail requests: each builds a URL and query,
// sends it through the API client, and wraps the decoded body in a Result.
class StudentsRepository(private val api: ApiClient) {

    // Any Exception thrown by the block becomes a failed Result.
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so that a cancelled coroutine
            // stops rather than being reported as an ordinary failed Result. The order of the two
            // catch clauses matters because CancellationException is itself an Exception and would
            // otherwise be swallowed by the second clause.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Defaults request the first page of 50 students. The list is always sorted by fullName
     * ascending whatever the caller passes, and the result is a single page of the paged response
     * rather than every student.
     */
    suspend fun getStudents(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
    ): Result<StudentsPagedResponse> = call {
        val path = "/api/admin/students"
        // A null or blank search becomes null so the loop below drops it. For example, search = "
        // " yields page=1&pageSize=50&sortBy=fullName&sortOrder=asc with no search key. mapOf
        // keeps insertion order, so parameters are appended in the order written here.
        val query = mapOf(
            "page" to page,
            "pageSize" to pageSize,
            "search" to if (!search.isNullOrBlank()) search else null,
            "sortBy" to "fullName",
            "sortOrder" to "asc",
        )
        // The request goes to whatever ApiConfig.resolveUrl returns for the relative admin path.
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Null query values are left out of the URL.
            for ((key, value) in query) {
                if (value != null) {
                    // Values are turned into text with toString, so the Int page 2 becomes "2" in
                    // the query string.
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        // The prepared builder is executed on the ApiClient's shared HttpClient. handleResponse
        // runs before body, so decoding only ever happens on the response it returns.
        val response = HttpStatement(builder, api.client).execute()
        // body decodes the JSON into StudentsPagedResponse through the client's content
        // negotiation. A decoding error throws and the call helper turns it into a failed Result.
        api.handleResponse(response).body<StudentsPagedResponse>()
    }

    /**
     * The id is interpolated straight into the path, so id 15 requests /api/admin/students/15.
     * Because the query map is empty, the parameter loop runs zero times and the URL is the
     * resolved path alone.
     */
    suspend fun getStudentDetail(id: Int): Result<StudentDetailDto> = call {
        val path = "/api/admin/students/$id"
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        api.handleResponse(response).body<StudentDetailDto>()
    }

    // --- student -> classes ---
    suspend fun getStudentClasses(id: Int): Result<StudentClassesResponse> =
        try {
            // Uses the same GET pattern as getStudentDetail, written with explicit builder calls
            // instead of apply and with its own try/catch instead of the call helper.
            val path = "/api/admin/students/$id/classes"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query values are appended
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // Decoding into StudentClassesResponse happens inside the try, so malformed JSON also
            // ends up as Result.failure.
            Result.success(handled.body<StudentClassesResponse>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // --- form reference data ---
    suspend fun getFormReferences(): Result<FormReferencesDto> =
        try {
            // Takes no arguments and sends no query parameters, so every call requests the same
            // form reference data.
            val path = "/api/admin/students/form-references"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query values are appended
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            Result.success(handled.body<FormReferencesDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getDistricts(welayatId: Int): Result<List<OptionItem>> {
        return try {
            // welayatId is a non-null Int, so it is always appended; for example, 4 gives
            // ?welayatId=4.
            val queryParams: Map<String, Any?> = mapOf("welayatId" to welayatId)
            val url = ApiConfig.resolveUrl("/api/admin/students/districts")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Null query values are left out of the request
            for ((key, value) in queryParams) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // The body is read through the call's bodyNullable with an explicit TypeInfo for the
            // generic list type and then cast to List<OptionItem>. If the decoded value is null,
            // the cast throws and the catch below reports it as Result.failure.
            Result.success(checked.call.bodyNullable(typeInfo<List<OptionItem>>()) as List<OptionItem>)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchParents(query: String): Result<List<ParentSearchItem>> {
        return try {
            // The query text is sent exactly as given. An empty string is still non-null, so it is
            // appended as query= with no value.
            val queryParams: Map<String, Any?> = mapOf("query" to query)
            val url = ApiConfig.resolveUrl("/api/admin/students/parents-search")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Null query values are left out of the request
            for ((key, value) in queryParams) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // Uses the same bodyNullable-and-cast path as getDistricts, so a null body also ends
            // in Result.failure.
            Result.success(checked.call.bodyNullable(typeInfo<List<ParentSearchItem>>()) as List<ParentSearchItem>)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getStudentForEdit(id: Int): Result<StudentEditDto> {
        return try {
            val path = "/api/admin/students/$id/edit"
            val query = emptyMap<String, Any?>()
            // Here the client's get helper builds and sends the request in one step, and the
            // lambda configures the same builder that the HttpStatement-based methods create by
            // hand.
            val response = api.client.get(ApiConfig.resolveUrl(path)) {
                // Null query values are left out of the URL
                query.forEach { (key, value) ->
                    if (value != null) url.parameters.append(key, value.toString())
                }
                header(HttpHeaders.Accept, "application/json")
            }
            // The type argument of body is inferred from the declared return type, so the JSON is
            // decoded as StudentEditDto.
            Result.success(api.handleResponse(response).body())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getStages(): Result<List<StageRef>> =
        try {
            val path = "/api/admin/references/stages"
            val query = emptyMap<String, Any?>()
            val response = api.client.get(ApiConfig.resolveUrl(path)) {
                query.forEach { (key, value) ->
                    if (value != null) url.parameters.append(key, value.toString())
                }
                header(HttpHeaders.Accept, "application/json")
            }
            // body is inferred as List<StageRef> from the Result type of getStages.
            Result.success(api.handleResponse(response).body())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getClassesByStage(stageId: Int): Result<List<StageClassItem>> =
        try {
            // stageId is never null, so the request always carries ?stageId=<id>, for example
            // ?stageId=7.
            val params: Map<String, Any?> = mapOf("stageId" to stageId)
            val url = ApiConfig.resolveUrl("/api/admin/classes/by-stage")
            val client = api.client
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Parameters without a value are left out of the query
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            val checked = api.handleResponse(response)
            Result.success(checked.body<List<StageClassItem>>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun enrollStudent(
        id: Int,
        classId: Int,
        startDate: String?,
        endDate: String?,
    ): Result<Unit> =
        try {
            val path = "/api/admin/students/$id/enroll"
            // startDate and endDate may be null. They travel inside the JSON request object
            // together with classId rather than as query parameters.
            val request = StudentEnrollRequest(classId, startDate, endDate)
            val url = ApiConfig.resolveUrl(path)
            val client = api.client
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The content type must be set before setBody so the client's content negotiation
            // serializes the request object as JSON.
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, client).execute()
            val checked = api.handleResponse(response)
            // The response text is read but not used
            checked.body<String>()
            // Success only means that handleResponse returned and the body could be read as text;
            // no data from the reply reaches the caller.
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** Talabani o'chirish: DELETE /api/admin/students/{id}. */
    suspend fun deleteStudent(id: Int): Result<Unit> =
        try {
            // Here client names the ApiClient wrapper, so client.client below is the HttpClient it
            // holds and client.handleResponse is the wrapper's check.
            val client = api
            val url = ApiConfig.resolveUrl("/api/admin/students/$id")
            val response = client.client.delete(url) {
                header(HttpHeaders.Accept, "application/json")
            }
            // Reading the body as String consumes the response inside the try, so a failure while
            // reading it also becomes Result.failure.
            client.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** D-Coin sabab ro'yxati (faqat ayirish turlari). */
    suspend fun getRevokeReasons(): Result<List<DcoinReasonItem>> =
        try {
            val client = api
            // actionType is fixed to "revoke", so the reason list is always filtered to that
            // action type.
            val params: Map<String, Any?> = mapOf("actionType" to "revoke")
            val url = ApiConfig.resolveUrl("/api/admin/dcoin/reasons")
            val response = client.client.get(url) {
                // null qiymatli parametrlar so'rovga qo'shilmaydi
                for ((key, value) in params) {
                    if (value != null) {
                        // The qualifier this is needed because the outer local url String would
                        // otherwise shadow the request builder's url property, and append would
                        // not be reachable on it.
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(client.handleResponse(response).body<List<DcoinReasonItem>>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Posts a revoke request for the student's D-coins; the reply body is read as text and dropped.
    suspend fun revokeDcoin(studentId: Int, amount: Double, reason: String): Result<Unit> = try {
        val client = api
        val path = "/api/admin/dcoin/student/$studentId/revoke"
        // amount is sent as a Double inside the JSON object next to the free-text reason, for
        // example {"amount":5.0,"reason":"..."} if the serializer uses those property names.
        val request = DcoinRevokeRequest(amount = amount, reason = reason)
        val url = ApiConfig.resolveUrl(path)
        val httpClient = client.client
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response: HttpResponse = HttpStatement(builder, httpClient).execute()
        val handled: HttpResponse = client.handleResponse(response)
        handled.body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun resetStudentPassword(
        id: Int,
        req: ResetStudentPasswordRequest?
    ): Result<ResetStudentPasswordResponse> = try {
        // With a null req the POST is sent with no Content-Type and no body, and only the path and
        // Accept header identify the action.
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/students/$id/reset-password")) {
            header(HttpHeaders.Accept, "application/json")
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
        }
        // The reply is decoded into ResetStudentPasswordResponse and returned to the caller,
        // unlike the Unit-returning POSTs in this class.
        Result.success(api.handleResponse(response).body<ResetStudentPasswordResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun bulkPasswordSms(
        req: BulkPasswordSmsRequest?
    ): Result<BulkPasswordSmsResponse> = try {
        // Follows the same optional-body rule as resetStudentPassword: a null req sends an empty
        // POST.
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/students/bulk-password-sms")) {
            header(HttpHeaders.Accept, "application/json")
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
        }
        Result.success(api.handleResponse(response).body<BulkPasswordSmsResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun saveStudent(
        dto: StudentEditDto,
        avatarBytes: ByteArray? = null,
        avatarName: String? = null
    ): Result<Int> = try {
        // The text fields are copied into a mutable map so that the optional ids below can be
        // added. mutableMapOf keeps insertion order, which becomes the order of the form parts.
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
            // An id is added only when it is non-null and positive. For example, documentSeriesId
            // = 0 or null omits the key, while welayatId = 12 adds "welayatId" = "12".
            dto.documentSeriesId?.takeIf { it > 0 }?.let { put("documentSeriesId", it.toString()) }
            dto.welayatId?.takeIf { it > 0 }?.let { put("welayatId", it.toString()) }
            dto.etrapId?.takeIf { it > 0 }?.let { put("etrapId", it.toString()) }
        }

        // The extension after the last dot is lowercased, so "photo.PNG" gives image/png. A null
        // name, a name without a dot such as "photo" (which substringAfterLast returns whole) and
        // any other extension all fall back to image/jpeg.
        val avatarContentType = when (avatarName?.substringAfterLast('.')?.lowercase()) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }

        // A positive dto.id selects that student's path for an update, while 0 or a negative id
        // targets the collection path to create a new student.
        val url = if (dto.id > 0) "/api/admin/students/${dto.id}" else "/api/admin/students"

        // The multipart body holds one part per field entry, in map order, followed by the
        // optional avatar part.
        val form = formData {
            fields.forEach { (k, v) -> append(k, v) }
            // The image is attached only when both the bytes and the name are present. Bytes
            // without a name send the form with no avatarImage part.
            if (avatarBytes != null && avatarName != null) {
                // ChannelProvider calls the lambda each time the content is read, and the lambda
                // wraps the same byte array in a new ByteReadChannel every time.
                append("avatarImage", ChannelProvider { ByteReadChannel(avatarBytes) }, Headers.build {
                    // The part's Content-Disposition names the field avatarImage and places
                    // avatarName inside the quoted filename exactly as given.
                    append(HttpHeaders.ContentDisposition, """form-data; name="avatarImage"; filename="$avatarName"""")
                    append(HttpHeaders.ContentType, avatarContentType)
                })
            }
        }

        // submitFormWithBinaryData builds a multipart/form-data request from the parts, and the
        // lambda then sets the method and headers on it.
        val resp = api.client.submitFormWithBinaryData(ApiConfig.resolveUrl(url), form) {
            // существующий студент обновляется через PUT, новый создаётся через POST
            method = if (dto.id > 0) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }

        val handled = api.handleResponse(resp)

        // парсим id из ответа; если его нет, остаётся dto.id
        val body = handled.body<String>()
        // The regex looks for the first "id" key followed by digits anywhere in the raw text. For
        // example, {"success":true,"id":57} yields 57, and if an earlier nested object also has an
        // "id", that earlier value is the one taken.
        val idRegex = Regex("""\"id\"\s*:\s*(\d+)""")
        // toIntOrNull guards against digits that do not fit an Int. For example, "id":99999999999
        // gives null, so dto.id is returned instead of a parse error.
        val id = idRegex.find(body)?.groupValues?.get(1)?.toIntOrNull() ?: dto.id
        Result.success(id)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Get avatar requests, optionally including all of them
    suspend fun getAvatarRequests(includeAll: Boolean = false): Result<AvatarRequestsResponse> {
        return try {
            // includeAll is a non-null Boolean, so even the default sends includeAll=false rather
            // than leaving the parameter out.
            val queryParams: Map<String, Any?> = mapOf("includeAll" to includeAll)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/students/avatar-requests")
            val client = api.client
            val request = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Query parameters without a value are left out
                queryParams.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            // handleResponse is applied to the executed statement first, and the result is then
            // decoded into AvatarRequestsResponse by inference from the declared type.
            val response = api.handleResponse(HttpStatement(request, client).execute())
            val result: AvatarRequestsResponse = response.body()
            Result.success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Approve an avatar request
    suspend fun approveAvatarRequest(id: Int): Result<Unit> {
        return try {
            val path = "/api/admin/students/avatar-requests/$id/approve"
            // body is a non-null empty map, so the request carries a JSON Content-Type and an
            // empty map serialized as the POST body.
            val body: Map<String, Any>? = emptyMap()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val client = api.client
            val request = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(body)
                }
                method = HttpMethod.Post
            }
            val response = api.handleResponse(HttpStatement(request, client).execute())
            val text: String = response.body()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Reject an avatar request with the given reason */
    suspend fun rejectAvatarRequest(id: Int, reason: String): Result<Unit> {
        return try {
            val path = "/api/admin/students/avatar-requests/$id/reject"
            // The reason is sent inside the JSON body of RejectAvatarRequest, not as a query
            // parameter.
            val request = RejectAvatarRequest(reason)
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // view a student's vending card
    suspend fun getVendingCard(studentId: Int): Result<AdminVendingCardDto> {
        return try {
            // studentId is interpolated into the path, and the decoded AdminVendingCardDto is
            // returned as is.
            val path = "/api/admin/students/$studentId/vending-card"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null query values are sent
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val resp = api.handleResponse(response).body<AdminVendingCardDto>()
            Result.success(resp)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun issueVendingCard(studentId: Int): Result<IssuedVendingCardDto> = try {
        val path = "/api/admin/students/$studentId/vending-card/issue"
        // The issue endpoint is sent an empty map as its JSON body.
        val body: Map<String, Any> = emptyMap()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        // The body is sent with the type info of Any
        builder.setBody<Any>(body)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // Decoding goes through the underlying call's body, which yields the IssuedVendingCardDto
        // that the caller receives.
        Result.success(handled.call.body<IssuedVendingCardDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun unlockVendingCard(studentId: Int): Result<Unit> = try {
        val path = "/api/admin/students/$studentId/vending-card/unlock"
        // Unlock uses the same empty JSON map body as issue, but discards the reply instead of
        // decoding a DTO.
        val body: Map<String, Any> = emptyMap()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolvedUrl)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        // The body is sent with the type info of Any
        builder.setBody<Any>(body)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(response)
        // The response text is read but not used
        handled.call.body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun resetVendingPin(studentId: Int, pin: String): Result<Unit> {
        return try {
            val path = "/api/admin/students/$studentId/vending-card/reset-pin"
            // The new pin is sent in the JSON body, not in the path or query.
            val request = ResetVendingPinRequest(pin)
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val httpClient = api.client
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = api.handleResponse(HttpStatement(builder, httpClient).execute())
            // The response body is read but not used.
            response.body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkStopList(studentId: Int? = null, lastName: String? = null, firstName: String? = null, phone: String? = null): List<StopListMatch> {
        // This method has no try/catch, so any exception from StopList.check reaches the caller
        // directly, unlike the Result-returning methods here. All four filters default to null.
        return StopList.check(api, studentId, lastName, firstName, phone)
    }

    suspend fun getStopList(includeInactive: Boolean): Result<List<StopListItem>> {
        return try {
            // includeInactive is always sent, as includeInactive=true or includeInactive=false.
            val params: Map<String, Any?> = mapOf("includeInactive" to includeInactive)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/stop-list")
            val httpClient = api.client
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Only non-null values become query parameters.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = api.handleResponse(HttpStatement(builder, httpClient).execute())
            val items: List<StopListItem> = response.body()
            Result.success(items)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    suspend fun addToStopList(req: StopListRequest): Result<Unit> {
        return try {
            val path = "/api/admin/stop-list"
            // req is non-null, so body is never null here and the request always gets a JSON
            // Content-Type and the serialized StopListRequest.
            val body: Any? = req
            val urlString = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(urlString)
            builder.header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the same StopListRequest shape as addToStopList, but as a PUT to the entry's own path.
     */
    suspend fun updateStopList(id: Int, req: StopListRequest): Result<Unit> {
        return try {
            val path = "/api/admin/stop-list/$id"
            val body: Any? = req
            val urlString = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(urlString)
            builder.header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            builder.method = HttpMethod.Put
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteStopList(id: Int): Result<Unit> {
        return try {
            val client = api
            val path = "/api/admin/stop-list/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            // The builder sets the DELETE method itself instead of using the client's delete
            // helper. No body and no query parameters are added.
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, client.client).execute()
            val handled = client.handleResponse(response)
            // The response body is read as a non-null string and then discarded.
            handled.body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchStudentOptions(query: String): Result<List<StudentSearchOption>> {
        return try {
            val client = api
            // The query goes to the classes students-search endpoint, and an empty string is still
            // appended as query= because it is non-null.
            val params: Map<String, Any?> = mapOf("query" to query)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/students-search")
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Only non-null parameters are added to the query string.
                for ((key, value) in params) {
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, client.client).execute()
            val handled = client.handleResponse(response)
            val options: List<StudentSearchOption> = handled.body()
            Result.success(options)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getWaitingList(
        subjectId: Int? = null,
        shiftId: Int? = null,
        branchId: Int? = null,
    ): Result<List<WaitingListItem>> = try {
        // All filters default to null, so with no arguments the request has no query string, and
        // subjectId = 3 alone gives ?subjectId=3.
        val queryParams = mapOf(
            "subjectId" to subjectId,
            "shiftId" to shiftId,
            "branchId" to branchId,
        )
        val requestUrl = ApiConfig.resolveUrl("/api/admin/waiting-list")
        val response = api.client.get(requestUrl) {
            // Null filters are left out of the query string
            queryParams.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<List<WaitingListItem>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getWaitingLookups(): Result<WaitingListLookups> = try {
        // Lookups take no filters, so every call hits the same URL.
        val requestUrl = ApiConfig.resolveUrl("/api/admin/waiting-list/lookups")
        val response = api.client.get(requestUrl) {
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<WaitingListLookups>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // A positive id updates an existing entry (PUT), otherwise a new entry is created (POST).
    suspend fun saveWaitingEntry(id: Int, req: WaitingListRequest?): Result<Unit> = try {
        val path = if (id > 0) "/api/admin/waiting-list/$id" else "/api/admin/waiting-list"
        val url = ApiConfig.resolveUrl(path)

        // The generic request helper is used because the method is chosen at run time inside the
        // lambda. A null req sends no body and no Content-Type.
        val response = api.client.request(url) {
            header(HttpHeaders.Accept, "application/json")
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
            method = if (id > 0) HttpMethod.Put else HttpMethod.Post
        }
        // Reading the reply as text is the last step that can throw, so a failure here still
        // yields Result.failure.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getWaitingCandidateClasses(id: Int): Result<List<WaitingCandidateClass>> {
        return try {
            val path = "/api/admin/waiting-list/$id/classes"
            // The empty parameter map means the URL is just the entry's classes path.
            val params = emptyMap<String, Any?>()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val response = api.client.get(resolvedUrl) {
                // Only non-null query values are sent
                params.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(api.handleResponse(response).body<List<WaitingCandidateClass>>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteWaitingEntry(id: Int): Result<Unit> {
        return try {
            val path = "/api/admin/waiting-list/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            // Deletes by id with the client's delete helper. The reply text is consumed and
            // discarded before Unit is returned.
            val response = api.client.delete(resolvedUrl) {
                header(HttpHeaders.Accept, "application/json")
            }
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Moves a waiting-list entry into the given class and decodes the server's reply.
    suspend fun transferWaitingEntry(id: Int, classId: Int): Result<WaitingTransferResponse> = try {
        val client = api
        val path = "/api/admin/waiting-list/$id/transfer"
        // Only the target classId goes in the JSON body, and the entry id travels in the path.
        val request = WaitingTransferRequest(classId)
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.contentType(ContentType.Application.Json)
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client.client).execute()
        Result.success(client.handleResponse(response).body<WaitingTransferResponse>())
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
}
