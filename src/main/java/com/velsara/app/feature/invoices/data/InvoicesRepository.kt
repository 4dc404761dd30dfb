/*
 * Wraps the admin invoices HTTP API: invoices, payments, class-student invoice setup, deposits and
 * cashback, excluded days, prices and printable invoices. Apart from downloadPrint, each public
 * method resolves its path through ApiConfig.resolveUrl and sends one request on the shared
 * api.client with an Accept: application/json header. It then passes the response to
 * api.handleResponse and reads the body as the expected type. Every public method returns a
 * Result, and any Exception other than coroutine cancellation becomes a failure. The class holds
 * no state besides the ApiClient, so no method needs another to be called first.
 */
package com.velsara.app.feature.invoices.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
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
import io.ktor.util.reflect.typeInfo
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every network call goes through this one ApiClient, both for sending requests and for checking
 * responses.
 */
class InvoicesRepository(
    private val api: ApiClient,
) {

    // Wraps the block's value in a Result, turning any thrown Exception into a failure.
    private suspend fun <T> safe(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Fetches one page of invoices, always sorted by id in descending order, so page 1 holds the
     * highest ids; page and pageSize are sent as given with no range check.
     */
    suspend fun getInvoices(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
    ): Result<InvoicesPagedResponse> = try {
        // handleResponse runs before the body is decoded, so whatever it throws for a rejected
        // response surfaces as Result.failure instead of a decode attempt.
        Result.success(
            api.client.get(ApiConfig.resolveUrl("/api/admin/invoices")) {
                parameter("page", page)
                parameter("pageSize", pageSize)
                // A null, empty or whitespace-only search is left out, so search = "  " lists all
                // invoices rather than filtering on spaces.
                if (!search.isNullOrBlank()) parameter("search", search)
                parameter("sortBy", "id")
                parameter("sortOrder", "desc")
                header(HttpHeaders.Accept, "application/json")
            }.let { api.handleResponse(it) }.body<InvoicesPagedResponse>()
        )
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stops instead of
        // looking like a failed request; this clause must stay before the Exception clause because
        // CancellationException is itself an Exception, and every method keeps that order.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Deletes an invoice by id; the response text is read so that an unreadable body also becomes
     * a failure, and the method yields Unit on success.
     */
    suspend fun deleteInvoice(id: Int): Result<Unit> = try {
        api.client.delete(ApiConfig.resolveUrl("/api/admin/invoices/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }.body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    
    /**
     * Loads one invoice's detail by building the GET request by hand and running it through
     * HttpStatement; the id goes straight into the path, so id 7 requests /api/admin/invoices/7
     * resolved through ApiConfig.
     */
    suspend fun getInvoice(id: Int): Result<InvoiceDetailDto> {
        return try {
            val path = "/api/admin/invoices/$id"
            val params = emptyMap<String, Any?>()
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            // Only non-null parameters are added to the query string
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            // HttpRequestBuilder starts out as a GET, so this line states the method explicitly;
            // the request is sent only by execute below, after all settings are in place.
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            Result.success(checked.body<InvoiceDetailDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Sends the update as a PUT; because req is non-null, the JSON content type and body are set
     * on every call.
     */
    suspend fun updateInvoice(id: Int, req: UpdateInvoiceRequest): Result<Unit> {
        return try {
            val path = "/api/admin/invoices/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolvedUrl)
            builder.header(HttpHeaders.Accept, "application/json")
            val payload: Any? = req
            if (payload != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(payload)
            }
            builder.method = HttpMethod.Put
            val response = HttpStatement(builder, api.client).execute()
            val checked = api.handleResponse(response)
            checked.body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches the data needed to start an invoice for one class-student link, keyed by
     * classStudentId in the path.
     */
    suspend fun getClassStudentInit(classStudentId: Int): Result<ClassStudentInvoiceInit> = try {
        val path = "/api/admin/invoices/class-student/$classStudentId"
        val query = emptyMap<String, Any?>()
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            // Only non-null query values are sent
            query.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val res = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(res).body<ClassStudentInvoiceInit>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts a new invoice to the same class-student path that getClassStudentInit reads with GET,
     * returning the server's CreateInvoiceResponse.
     */
    suspend fun createForClassStudent(
        classStudentId: Int,
        req: CreateInvoiceForClassRequest
    ): Result<CreateInvoiceResponse> = try {
        val path = "/api/admin/invoices/class-student/$classStudentId"
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
            method = HttpMethod.Post
        }
        val res = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(res).body<CreateInvoiceResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Deletes a single payment by its own payment id, under the payments path rather than under an
     * invoice.
     */
    suspend fun deletePayment(paymentId: Int): Result<Unit> = try {
        val client = api
        val path = "/api/admin/invoices/payments/$paymentId"
        val url = ApiConfig.resolveUrl(path)
        val response = client.client.delete(url) {
            header(HttpHeaders.Accept, "application/json")
        }
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Marks an invoice completed by POSTing an empty map as a JSON body to the set-completed
     * action; setNotCompleted does the same against set-not-completed.
     */
    suspend fun setCompleted(id: Int): Result<Unit> = try {
        val client = api
        val path = "/api/admin/invoices/$id/set-completed"
        val body: Any? = emptyMap<String, Any>()
        val url = ApiConfig.resolveUrl(path)
        val response = client.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
        // If reading this text throws, the call is reported as failed even though the server may
        // already have applied the change.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun setNotCompleted(id: Int): Result<Unit> = try {
        val path = "/api/admin/invoices/$id/set-not-completed"
        val body: Map<String, Any?>? = emptyMap()
        val urlString = ApiConfig.resolveUrl(path)
        val response = api.client.post(urlString) {
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
        }
        // The response text is read but not used.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Asks the server to preview a deposit for an invoice over an optional range; start and end
     * are passed through as plain strings, without parsing or checks.
     */
    suspend fun previewDeposit(id: Int, start: String?, end: String?): Result<DepositPreview> = try {
        val path = "/api/admin/invoices/$id/preview-deposit"
        // Both keys are always in the map; a null value only drops that key in the loop below, so
        // start = "a" with end = null sends just start=a.
        val params: Map<String, Any?> = mapOf("start" to start, "end" to end)
        val urlString = ApiConfig.resolveUrl(path)
        val response = api.client.get(urlString) {
            // Null query values are left out of the request.
            for ((key, value) in params) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<DepositPreview>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Posts a date range for one invoice and returns the amount the server reports back.
    suspend fun passToDeposit(id: Int, start: String, end: String): Result<AmountResponse> =
        try {
            // Unlike previewDeposit, start and end are required here and travel in a
            // PassToDepositRequest body rather than in the query string.
            val resp = api.client.post(ApiConfig.resolveUrl("/api/admin/invoices/$id/pass-to-deposit")) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                val req = PassToDepositRequest(start, end)
                setBody<Any>(req)
            }
            val data = api.handleResponse(resp).body<AmountResponse>()
            Result.success(data)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Кэшбэк по вкладу (POST с пустым JSON-телом).
     */
    suspend fun cashback(depositId: Int): Result<AmountResponse> = try {
        val path = "/api/admin/invoices/deposits/$depositId/cashback"
        val body: Map<String, Any?>? = emptyMap()
        val target = ApiConfig.resolveUrl(path)
        // The generic request builder defaults to GET, so the method line below is what makes this
        // call a POST.
        val response = api.client.request {
            url(target)
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = HttpMethod.Post
        }
        Result.success(api.handleResponse(response).body<AmountResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Список исключённых дней (GET).
     */
    suspend fun getExcludedDays(): Result<List<ExcludedDay>> = try {
        val query: Map<String, Any?> = emptyMap()
        val target = ApiConfig.resolveUrl("/api/admin/invoices/excluded-days")
        val response = api.client.request {
            url(target)
            // Параметры со значением null в запрос не попадают
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        // The whole body is decoded as a list of ExcludedDay; an empty JSON array gives an empty
        // list and still a success.
        Result.success(api.handleResponse(response).body<List<ExcludedDay>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts a new excluded day; the reply text is read and discarded, so only success or failure
     * reaches the caller.
     */
    suspend fun addExcludedDay(req: AddExcludedDayRequest): Result<Unit> = try {
        val response = api.client.post(ApiConfig.resolveUrl("/api/admin/invoices/excluded-days")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Removes an excluded day by id, on the same base path that getExcludedDays and addExcludedDay
     * use.
     */
    suspend fun deleteExcludedDay(id: Int): Result<Unit> = try {
        val response = api.client.delete(ApiConfig.resolveUrl("/api/admin/invoices/excluded-days/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Downloads a printable invoice through api.download, with faktura.html as the fallback name,
     * and replaces a returned file name that has no dot.
     */
    suspend fun downloadPrint(printUrl: String): Result<DownloadedFile> =
        try {
            val file = api.download(printUrl, fallbackName = "faktura.html")
            // Ako backend ne vrati ime fajla, osiguraj neki razumni fallback
            if (!file.fileName.contains('.')) {
                // The new name keeps the first eight digits found anywhere in printUrl; for
                // example, /api/admin/invoices/42/print gives faktura_42.html, and a URL with no
                // digits gives faktura_.html.
                val date = printUrl.filter { it.isDigit() }.take(8)
                // The bytes and content type are kept as downloaded; only the name changes.
                Result.success(DownloadedFile(file.bytes, "faktura_$date.html", file.contentType))
            } else Result.success(file)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Fetches one page of prices; unlike getInvoices, it sends no sort parameters.
     */
    suspend fun getPrices(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
    ): Result<PricesPagedResponse> = try {
        // A blank search becomes null here and is then dropped by the loop below, so page = 2 with
        // search = " " sends only page=2 and pageSize=50.
        val params = mapOf(
            "page" to page,
            "pageSize" to pageSize,
            "search" to search?.takeIf { it.isNotBlank() },
        )
        val resolvedUrl = ApiConfig.resolveUrl("/api/admin/invoices/prices")
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Null parameters are left out of the query
            params.forEach { (key, value) ->
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<PricesPagedResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Any Exception except coroutine cancellation is returned as a failure instead of being
     * thrown.
     */
    suspend fun getPriceSubjects(priceId: Int): Result<List<SubjectOption>> = try {
        // priceId is sent as a query parameter, not in the path; its value is an Int and never
        // null, so it is always appended.
        val query: Map<String, Any?> = mapOf("priceId" to priceId)
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices/subjects")
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only non-null query values are sent
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The body is decoded with bodyNullable and cast to a non-null list; a null body makes the
        // cast throw, and the catch below turns that into a failure.
        @Suppress("UNCHECKED_CAST")
        val subjects = checked.call.bodyNullable(typeInfo<List<SubjectOption>>()) as List<SubjectOption>
        Result.success(subjects)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts a new price as JSON; the reply is decoded as a String only to confirm that the body
     * can be read.
     */
    suspend fun createPrice(req: SavePriceRequest): Result<Unit> = try {
        val body: Any? = req
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices")
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        if (body != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody(body)
        }
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The response text is read but not used
        checked.call.bodyNullable(typeInfo<String>()) as String
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * req may be null: then the PUT goes out with no body and no Content-Type, while a non-null
     * req is sent as JSON.
     */
    suspend fun updatePrice(id: Int, req: SavePriceRequest?): Result<Unit> = try {
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices/$id")
        val resp: HttpResponse = api.client.put(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
            if (req != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }
        }
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Deletes a price by id and, like the other delete calls, reports only success or failure.
     */
    suspend fun deletePrice(id: Int): Result<Unit> = try {
        val url = ApiConfig.resolveUrl("/api/admin/invoices/prices/$id")
        val resp: HttpResponse = api.client.delete(url) {
            headers { append(HttpHeaders.Accept, ContentType.Application.Json.toString()) }
        }
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
