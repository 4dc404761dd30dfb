/*
 * Wraps parent-portal and admin-parent HTTP endpoints in suspend functions that each return a
 * Kotlin Result. Each method that builds its own request resolves a relative path through
 * ApiConfig.resolveUrl, sets an Accept: application/json header and sends the request through the
 * client held by ApiClient. It then passes the raw response to api.handleResponse and decodes the
 * body of what that returns into the method's DTO type. Requests are sent either from a filled
 * HttpRequestBuilder run through HttpStatement, or from the client's get, post, delete and request
 * helpers. The last four methods instead delegate to ApiClient's own get, download and uploadFile
 * through the private call wrapper. Every method rethrows coroutine cancellation and turns any
 * other Exception into Result.failure, and the repository keeps no state beyond the ApiClient, so
 * calls do not depend on each other's order.
 */
package com.velsara.app.feature.parent.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiMessage
import com.velsara.app.core.ui.portal.CertificateDto
import com.velsara.app.core.ui.portal.CertificatesResponseDto
import com.velsara.app.core.ui.portal.DcoinRankingDto
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo
import kotlin.coroutines.cancellation.CancellationException

// Repository that talks to the parent portal API.
class ParentPortalRepository(
    private val api: ApiClient,
) {
    /**
     * Shared wrapper used by requestPasswordSms, getOverview and the last four methods. Because it
     * is inline, the block is pasted into the calling suspend function, so it may call suspend
     * functions even though its type is a plain () -> T. The block's value is wrapped in
     * Result.success.
     */
    private suspend inline fun <T> call(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this clause must come before the
        // general one. Without it, a cancelled coroutine would get a failure value back and keep
        // running instead of stopping.
        throw e
    } catch (e: Exception) {
        // Only Exception subclasses are captured here. Errors such as OutOfMemoryError are not
        // caught and still propagate out of the calling method.
        Result.failure(e)
    }

    /**
     * Posts the phone number to the admin auth path and decodes the reply. No session or other
     * input is attached by this method itself.
     */
    suspend fun requestPasswordSms(phone: String): Result<ParentRequestPasswordSmsResponse> =
        call {
            val path = "/api/admin/auth/parent-request-password-sms"
            // The number is trimmed, so "  123 " goes out as "123", but it is not otherwise
            // checked: an empty or blank string is still sent, as "".
            val request = ParentRequestPasswordSmsRequest(phone = phone.trim())
            // The apply block only fills the builder. Nothing goes over the network until
            // HttpStatement.execute runs below.
            val builder = HttpRequestBuilder().apply {
                url(ApiConfig.resolveUrl(path))
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                // The body is passed as Any, so its runtime type drives serialization.
                setBody<Any>(request)
                // The method is set after the body, which is allowed because the builder is only
                // read when the statement executes.
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            // The response is not decoded directly: it goes through api.handleResponse first, and
            // body() reads from that call's result. Any exception raised there skips decoding and
            // becomes a failure through call.
            api.handleResponse(response).body<ParentRequestPasswordSmsResponse>()
        }

    /**
     * Fetches the overview with a GET. The query map below is empty, so the loop appends nothing
     * and the URL is exactly the resolved path.
     */
    suspend fun getOverview(): Result<ParentOverviewResponseDto> = call {
        val path = "/api/parent/overview"
        val query = emptyMap<String, Any?>()
        val builder = HttpRequestBuilder().apply {
            url(ApiConfig.resolveUrl(path))
            // Only non-null query values are sent.
            for ((key, value) in query) {
                if (value != null) {
                    // value.toString() turns any value into text, so an Int 2 becomes "2". append
                    // keeps earlier values, so a repeated key would appear twice in the query.
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        api.handleResponse(response).body<ParentOverviewResponseDto>()
    }

    /**
     * Writes its own try/catch instead of using call, with the same outcome: cancellation is
     * rethrown and other exceptions become a failure. The student id goes into the path, so 42
     * requests /api/parent/children/42.
     */
    suspend fun getChildDetail(studentId: Int): Result<ParentChildDetailResponseDto> {
        return try {
            val path = "/api/parent/children/$studentId"
            val query = emptyMap<String, Any?>()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            // client.get sets the method to GET and applies the URL before running the block, so
            // only the header and the parameters are added inside it.
            val response = api.client.get(resolvedUrl) {
                // Only non-null query values are sent as parameters
                query.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(api.handleResponse(response).body<ParentChildDetailResponseDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Neither password is trimmed or checked here, so empty strings are sent as they are.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ApiMessage> {
        return try {
            val path = "/api/parent/change-password"
            // Arguments are passed by position, so their order must match the constructor of
            // ParentChangePasswordRequest: the current password first, then the new one.
            val request = ParentChangePasswordRequest(currentPassword, newPassword)
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val response = api.client.post(resolvedUrl) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }
            // The reply is decoded as a plain ApiMessage rather than a dedicated response type.
            Result.success(api.handleResponse(response).body<ApiMessage>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads the parent's vending QR data with a GET. No body is sent and no query parameters are
     * added.
     */
    suspend fun getVendingQr(): Result<ParentVendingQrDto> {
        return try {
            val params: Map<String, Any?> = emptyMap()
            val resolvedUrl = ApiConfig.resolveUrl("/api/parent/vending/qr")
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Only non-null query parameters are sent
                params.forEach { (key, value) ->
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, api.client).execute()
            // The response is checked by handleResponse before any decoding. Its return value, not
            // the raw response, is what body() reads.
            val handled = api.handleResponse(response)
            Result.success(handled.body<ParentVendingQrDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Follows the same flow as getVendingQr. Only the path and the decoded type differ.
     */
    suspend fun getVendingSummary(): Result<ParentVendingSummaryDto> {
        return try {
            val params: Map<String, Any?> = emptyMap()
            val resolvedUrl = ApiConfig.resolveUrl("/api/parent/vending/summary")
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                // Only non-null query parameters are sent
                params.forEach { (key, value) ->
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            Result.success(handled.body<ParentVendingSummaryDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Calls the staff path but decodes into the same ParentVendingQrDto as the parent version, so
     * decoding only succeeds if both endpoints return JSON that fits that type.
     */
    suspend fun getStaffVendingQr(): Result<ParentVendingQrDto> = try {
        val params: Map<String, Any?> = emptyMap()
        val requestUrl = ApiConfig.resolveUrl("/api/staff/vending/qr")
        // The builder is set up with direct calls instead of an apply block, which produces the
        // same GET request.
        val builder = HttpRequestBuilder()
        builder.url(requestUrl)
        // Only non-null query parameters are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ParentVendingQrDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Staff counterpart of getVendingSummary. It shares ParentVendingSummaryDto with that method,
     * so the same decoding requirement applies.
     */
    suspend fun getStaffVendingSummary(): Result<ParentVendingSummaryDto> = try {
        val params: Map<String, Any?> = emptyMap()
        val requestUrl = ApiConfig.resolveUrl("/api/staff/vending/summary")
        val builder = HttpRequestBuilder()
        builder.url(requestUrl)
        // Only non-null query parameters are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ParentVendingSummaryDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Suspend calls that transfer premium for a student and fetch a child's
     * spending, each sending a request through the shared API client and decoding
     * the response body.
     */
    suspend fun transferPremium(
        studentId: Int,
        amountTmt: Double,
        operationId: String,
    ): Result<ParentPremiumTransferResponseDto> {
        // amountTmt and operationId are passed on untouched, together with the student id. No
        // range check is made, so zero or negative amounts reach the server as given.
        return try {
            // The body is sent with its type erased to Any.
            val request: Any = ParentPremiumTransferRequest(
                studentId = studentId,
                amountTmt = amountTmt,
                operationId = operationId,
            )
            val response = api.handleResponse(
                api.client.request(ApiConfig.resolveUrl("/api/parent/premium/transfer")) {
                    header(HttpHeaders.Accept, "application/json")
                    contentType(ContentType.Application.Json)
                    setBody(request)
                    method = HttpMethod.Post
                }
            )
            // The explicit type argument fixes what body() decodes, independent of the declared
            // return type.
            Result.success(response.body<ParentPremiumTransferResponseDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The student id sits in the path before /spending, so 7 requests
     * /api/parent/children/7/spending.
     */
    suspend fun getChildSpending(studentId: Int): Result<ParentChildSpendingDto> {
        return try {
            val path = "/api/parent/children/$studentId/spending"
            val params: Map<String, Any?> = emptyMap()
            val response = api.handleResponse(
                api.client.request(ApiConfig.resolveUrl(path)) {
                    // Only non-null query parameters are appended.
                    for ((key, value) in params) {
                        if (value != null) {
                            url.parameters.append(key, value.toString())
                        }
                    }
                    header(HttpHeaders.Accept, "application/json")
                    // Ktor already defaults to GET, so this line only makes the method explicit.
                    method = HttpMethod.Get
                }
            )
            Result.success(response.body<ParentChildSpendingDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Parent portal API calls: fetching the parent's events and registering a child for an event.
    suspend fun getEvents(): Result<ParentEventsResponseDto> = try {
        val params = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl("/api/parent/events")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Only non-null query parameters are sent
            params.forEach { (key, value) ->
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ParentEventsResponseDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The event id selects the path, while the student id travels in the body. Registering student
     * 5 for event 12 posts to /api/parent/events/12/register with a body built from 5.
     */
    suspend fun registerChildForEvent(eventId: Int, studentId: Int): Result<ParentRegisterResponseDto> = try {
        val request = ParentChildActionRequest(studentId)
        val resolvedUrl = ApiConfig.resolveUrl("/api/parent/events/$eventId/register")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<ParentRegisterResponseDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Suspending calls to the parent portal API. Each returns its outcome wrapped in a Result;
    // any exception raised while requesting or decoding becomes a failure.
    suspend fun cancelChildEventRegistration(eventId: Int, studentId: Int): Result<ApiMessage> = try {
        // Both ids are in the path, so event 12 and student 5 give DELETE
        // /api/parent/events/12/register/5. body() has no explicit type argument; it is inferred
        // as ApiMessage from the declared Result<ApiMessage>.
        Result.success(api.handleResponse(api.client.delete { url(ApiConfig.resolveUrl("/api/parent/events/$eventId/register/$studentId")); header(HttpHeaders.Accept, "application/json") }).body())
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * body()'s type argument is inferred as ParentSummerCampDto from the return type, so changing
     * the declared type changes what gets decoded.
     */
    suspend fun getSummerCamp(): Result<ParentSummerCampDto> = try {
        Result.success(api.handleResponse(api.client.get {
            url(ApiConfig.resolveUrl("/api/parent/summer-camp"))
            // Query parameters; null values are skipped
            for ((key, value) in emptyMap<String, Any?>()) {
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
        }).body())
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Unlike event registration, the path carries no id. The student id is the only input, and it
     * is sent in the body.
     */
    suspend fun registerChildForSummerCamp(studentId: Int): Result<ParentRegisterResponseDto> {
        return try {
            // The request body is sent with its type erased to Any.
            val body: Any = ParentChildActionRequest(studentId = studentId)
            val requestUrl = ApiConfig.resolveUrl("/api/parent/summer-camp/register")
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                // The value was declared as Any, so setBody's reified type is Any here too, the
                // same as the explicit setBody<Any> calls elsewhere.
                setBody(body)
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            Result.success(
                api.handleResponse(response).body<ParentRegisterResponseDto>()
            )
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    /**
     * Appends the student id to the registration path and uses DELETE to cancel. No body is sent,
     * so student 4 gives DELETE /api/parent/summer-camp/register/4.
     */
    suspend fun cancelChildSummerCampRegistration(studentId: Int): Result<ApiMessage> {
        return try {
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
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    /**
     * Lists parents one page at a time. page and pageSize are sent exactly as given, without range
     * checks, so zero or negative values reach the server.
     */
    suspend fun getAdminParents(
        search: String?,
        page: Int,
        pageSize: Int,
    ): Result<AdminParentsPagedResponseDto> =
        try {
            // mapOf keeps insertion order, so parameters appear as search, page, then pageSize. A
            // null or blank search such as "" or "  " becomes null and is skipped: search "  ",
            // page 1, pageSize 20 yields ?page=1&pageSize=20. A non-blank search is sent
            // untrimmed.
            val query = mapOf(
                "search" to search.takeIf { !it.isNullOrBlank() },
                "page" to page,
                "pageSize" to pageSize,
            )
            val builder = HttpRequestBuilder().apply {
                url(ApiConfig.resolveUrl("/api/admin/parents"))
                // Parameters without a value are left out of the query.
                query.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<AdminParentsPagedResponseDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Creating and updating share one POST path with no id in the URL, so anything that tells the
     * two cases apart has to travel inside req.
     */
    suspend fun createOrUpdateParent(
        req: CreateOrUpdateParentRequest,
    ): Result<CreateOrUpdateParentResponseDto> =
        try {
            val body: Any? = req
            val builder = HttpRequestBuilder().apply {
                url(ApiConfig.resolveUrl("/api/admin/parents"))
                header(HttpHeaders.Accept, "application/json")
                // req is declared non-null, so body is non-null here, and the JSON content type
                // and body are set on every call.
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody<Any>(body)
                }
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            Result.success(api.handleResponse(response).body<CreateOrUpdateParentResponseDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Requests that reset a parent's password and that switch a parent's account active or inactive.
    suspend fun resetParentPassword(parentId: Int, req: ResetParentPasswordRequest?): Result<ResetParentPasswordResponseDto> = try {
        val client = api
        val path = "/api/admin/parents/$parentId/reset-password"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            // The JSON body is only attached when a request was given.
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, client.client).execute()
        Result.success(client.handleResponse(response).body<ResetParentPasswordResponseDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun toggleParentActive(parentId: Int, isActive: Boolean): Result<ToggleParentActiveResponseDto> = try {
        val client = api
        val path = "/api/admin/parents/$parentId/toggle-active"
        // The wanted state is sent as given. The method neither reads nor flips the current state,
        // so calling it twice with true sends true both times.
        val request = ToggleParentActiveRequest(isActive = isActive)
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, client.client).execute()
        Result.success(client.handleResponse(response).body<ToggleParentActiveResponseDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Links a child to a parent and removes that link, sending the request through the API client.
    suspend fun linkChild(parentId: Int, studentId: Int, exclude: Boolean): Result<ApiMessage> =
        try {
            val client = api
            val path = "/api/admin/parents/$parentId/links"
            // Arguments are positional, studentId first and then exclude. The exclude flag is
            // passed through unchanged.
            val request = ParentLinkRequest(studentId, exclude)
            val url = ApiConfig.resolveUrl(path)
            val response = client.client.post(url) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }
            Result.success(client.handleResponse(response).body<ApiMessage>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun unlinkChild(parentId: Int, studentId: Int): Result<ApiMessage> =
        try {
            val client = api
            val path = "/api/admin/parents/$parentId/links/$studentId"
            val url = ApiConfig.resolveUrl(path)
            // Deletes the link named by both ids, so parent 3 and student 9 give DELETE
            // /api/admin/parents/3/links/9, with no body.
            val response = client.client.delete(url) {
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(client.handleResponse(response).body<ApiMessage>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Admin: bulk SMS password to parents.
     * POST /api/admin/parents/bulk-password-sms
     */
    suspend fun bulkPasswordSms(req: BulkParentPasswordSmsRequest): Result<BulkParentPasswordSmsResponseDto> = try {
        val response: HttpResponse = api.client.post(ApiConfig.resolveUrl("/api/admin/parents/bulk-password-sms")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is sent with a generic Any type info
            setBody<Any>(req)
        }
        // The response is passed through handleResponse before it is decoded into
        // BulkParentPasswordSmsResponseDto.
        Result.success(api.handleResponse(response).body<BulkParentPasswordSmsResponseDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Fetches the current and next stages.
     * GET /api/admin/parents/current-next-stages
     */
    suspend fun getCurrentAndNextStages(): Result<CurrentNextStagesResponseDto> = try {
        val params: Map<String, Any?> = emptyMap()
        // params is empty, so only the Accept header is added and the URL is the resolved path
        // alone.
        val response: HttpResponse = api.client.get(ApiConfig.resolveUrl("/api/admin/parents/current-next-stages")) {
            // Only non-null query parameters are appended
            params.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<CurrentNextStagesResponseDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStages(): Result<List<ParentStageOptionDto>> = try {
        // No query parameters are sent for this request; only non-null values would be appended.
        val query = emptyMap<String, Any?>()
        val response = api.client.get(ApiConfig.resolveUrl("/api/admin/references/stages")) {
            query.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        // The reified type argument keeps the element type, so the JSON array is decoded into
        // ParentStageOptionDto items. An empty array yields an empty list.
        Result.success(api.handleResponse(response).body<List<ParentStageOptionDto>>())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }

    /**
     * stageIds is sent as given. An empty list is not rejected here and goes out as an empty list
     * in the body.
     */
    suspend fun bulkCreateParents(stageIds: List<Int>): Result<BulkCreateParentsResponseDto> = try {
        val request = BulkCreateParentsRequest(stageIds = stageIds)
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/parents/bulk-create")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The body is declared with type Any, as the request is serialized without its own type.
            setBody<Any>(request)
        }
        Result.success(api.handleResponse(response).body<BulkCreateParentsResponseDto>())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }

    suspend fun getClassesByStage(stageId: Int): Result<List<ParentClassOptionDto>> {
        return try {
            // stageId is a non-null Int, so it is always appended: stage 3 gives ?stageId=3.
            val params: Map<String, Any?> = mapOf("stageId" to stageId)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/by-stage")
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Query parameters with null values are left out of the request
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // Decodes through bodyNullable with an explicit typeInfo for the list type, then casts
            // the result. If the decoded body is null, the cast to a non-null List throws, and the
            // catch below turns that into a failure.
            Result.success(checked.call.bodyNullable(typeInfo<List<ParentClassOptionDto>>()) as List<ParentClassOptionDto>)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchStudents(query: String): Result<List<ParentStudentSearchOptionDto>> {
        return try {
            // The query text is sent exactly as typed and untrimmed, so an empty string still adds
            // the parameter as ?query= . Ktor encodes parameter values when it builds the URL, so
            // spaces and non-Latin letters are escaped.
            val params: Map<String, Any?> = mapOf("query" to query)
            val resolvedUrl = ApiConfig.resolveUrl("/api/admin/classes/students-search")
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Query parameters with null values are left out of the request
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            // Uses the same cast as getClassesByStage, so a null decoded body throws and becomes a
            // failure.
            Result.success(checked.call.bodyNullable(typeInfo<List<ParentStudentSearchOptionDto>>()) as List<ParentStudentSearchOptionDto>)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // The code names no path for these; they follow the /api/parent/… pattern beside the calls above.
    suspend fun getChildRanking(studentId: Int): Result<DcoinRankingDto> =
        call { api.get<DcoinRankingDto>("/api/parent/children/$studentId/dcoin-ranking") }

    /**
     * Hands a relative path to ApiClient.get inside call. resolveUrl is not called and no header
     * is set in this method.
     */
    suspend fun getCertificates(): Result<CertificatesResponseDto> =
        call { api.get<CertificatesResponseDto>("/api/parent/certificates") }

    /**
     * The certificate's id selects the path, so id 8 gives /api/parent/certificates/8. Its
     * fileName is passed to download as fallbackName.
     */
    suspend fun downloadCertificate(c: CertificateDto): Result<DownloadedFile> =
        call { api.download("/api/parent/certificates/${c.id}", fallbackName = c.fileName) }

    /**
     * The picked file's name, bytes and MIME type are passed to uploadFile as separate arguments,
     * along with the avatar path, and the reply is decoded as ParentAvatarResponse.
     */
    suspend fun uploadAvatar(file: PickedFile): Result<ParentAvatarResponse> =
        call { api.uploadFile<ParentAvatarResponse>("/api/parent/avatar", file.name, file.bytes, file.mimeType) }
}
