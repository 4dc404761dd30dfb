/*
 * Turns each admin report, payroll, attendance, SMS and duplicate-card operation into one
 * suspending HTTP call on the shared ApiClient, and every public method returns its outcome as a
 * Kotlin Result. Most methods take the same path: resolve a path with ApiConfig.resolveUrl, build
 * a Ktor request that accepts JSON, pass the response to api.handleResponse, then decode the body
 * into a DTO or, for write calls, read it as text and drop it. Query maps may hold nulls, and null
 * entries are skipped, so an unset optional filter is left out of the URL. Coroutine cancellation
 * is rethrown, while any other Exception becomes Result.failure, so callers branch on the Result
 * instead of catching. The only state is the constant base path, so the methods need no call
 * order.
 */
package com.velsara.app.feature.reports.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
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
 * Sends every request through api.client and checks every response with api.handleResponse before
 * reading the body, except export, which hands the whole download to api.download.
 */
class ReportsRepository(private val api: ApiClient) {

    /**
     * Prefix for the report endpoints with no trailing slash, so any path appended to it must
     * start with '/'. Cashback, bulk SMS, award reasons and student contact use absolute paths
     * outside this prefix.
     */
    private val base = "/api/admin/reports"

    /** Runs [block] and wraps its value, or any thrown exception, in a [Result]. */
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown instead of wrapped. Otherwise a cancelled coroutine would
            // look like an ordinary failed request and its caller would carry on.
            throw e
        } catch (e: Exception) {
            // Only Exception subclasses are captured here. Throwables that are not Exceptions,
            // such as OutOfMemoryError, still propagate to the caller.
            Result.failure(e)
        }

    /**
     * Sends no query parameters and decodes the JSON array into FilterOption items. An error
     * thrown by handleResponse or by decoding becomes a failure through call.
     */
    suspend fun getStagesFilter(): Result<List<FilterOption>> = call {
        val path = "$base/stages-filter"
        val params = emptyMap<String, Any?>()
        val response = api.client.get(ApiConfig.resolveUrl(path)) {
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<List<FilterOption>>()
    }

    /**
     * Same request shape as getStagesFilter, sent to the branches filter endpoint.
     */
    suspend fun getBranchesFilter(): Result<List<FilterOption>> = call {
        val path = "$base/branches-filter"
        val params = emptyMap<String, Any?>()
        val response = api.client.get(ApiConfig.resolveUrl(path)) {
            for ((key, value) in params) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<List<FilterOption>>()
    }

    suspend fun export(report: String, params: Map<String, Any?>): Result<DownloadedFile> = try {
        // Only the suggested file name is flattened, while the URL keeps the slash. For example,
        // report "finance/monthly" requests $base/finance/monthly/export and is saved as
        // finance_monthly.xlsx.
        val cleanName = report.replace('/', '_')
        Result.success(api.download("$base/$report/export", params, "$cleanName.xlsx"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // -------- Daily invoice report (JSON, not the xlsx export endpoint) --------

    suspend fun getDailyInvoices(
        date: String,
        toDate: String,
        mode: String,
        search: String?,
    ): Result<DailyInvoiceReportDto> = try {
        // date, toDate and mode are always sent. search is sent only when it holds non-whitespace
        // text, so both "  " and null give a query without search.
        val query = mapOf(
            "date" to date,
            "toDate" to toDate,
            "mode" to mode,
            "search" to search?.takeIf { it.isNotBlank() },
        )
        val resolvedUrl = ApiConfig.resolveUrl("$base/invoices")
        val response = api.client.get(resolvedUrl) {
            // Only non-null query values are sent
            query.forEach { (key, value) ->
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<DailyInvoiceReportDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Fetches the unpaid students report and wraps it in a [Result].
     * Null filters are left out of the query; a blank search is ignored.
     */
    suspend fun getUnpaidStudents(
        stageId: Int?,
        branchId: Int? = null,
        status: String? = null,
        period: String?,
        search: String?
    ): Result<UnpaidStudentsReportDto> {
        return try {
            val path = "$base/unpaid-students"
            // branchId and status have defaults but come before the required period and search, so
            // callers can skip them only with named arguments. Any null is dropped below:
            // stageId=2 with everything else null sends only stageId=2.
            val params = mapOf(
                "stageId" to stageId,
                "branchId" to branchId,
                "status" to status,
                "period" to period,
                "search" to search?.takeIf { it.isNotBlank() }
            )
            val resp = api.client.get(ApiConfig.resolveUrl(path)) {
                params.forEach { (key, value) ->
                    if (value != null) {
                        url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            val checked = api.handleResponse(resp)
            Result.success(checked.body<UnpaidStudentsReportDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Generic GET shared by getCatering and getGeneral. It fills an HttpRequestBuilder by hand and
     * runs it as an HttpStatement instead of going through client.get.
     */
    private suspend inline fun <reified T : Any> getJson(path: String, params: Map<String, Any?>): Result<T> = try {
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        // Only parameters with a value are sent
        for ((key, value) in params) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        // The method must be set explicitly because the builder is executed directly rather than
        // by a get helper.
        builder.method = HttpMethod.Get
        val resp = HttpStatement(builder, api.client).execute()
        val handled = api.handleResponse(resp)
        // bodyNullable decodes into the reified type. If it yields null, the cast to the non-null
        // T throws, and that ends in the failure branch below.
        Result.success(handled.call.bodyNullable(typeInfo<T>()) as T)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The date is a non-null String, so the catering query always carries exactly one date
     * parameter.
     */
    suspend fun getCatering(date: String): Result<CateringReportDto> =
        getJson("$base/catering", mapOf("date" to date))

    /**
     * Either filter may be null. With both null, the general report is requested with no query
     * string.
     */
    suspend fun getGeneral(stageId: Int?, branchId: Int?): Result<GeneralReportDto> =
        getJson("$base/general", mapOf("stageId" to stageId, "branchId" to branchId))

    suspend fun awardCashback(req: StudentCashbackRequest): Result<Unit> = try {
        // Cashback lives under the dcoin admin API rather than base, so its absolute path is
        // resolved directly.
        val endpoint = ApiConfig.resolveUrl("/api/admin/dcoin/student/cashback")
        val response = api.client.post {
            url(endpoint)
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            // The request object is passed typed as Any. How it is encoded depends on the client's
            // content configuration.
            setBody<Any>(req)
        }
        // The response body is read as text and discarded.
        api.handleResponse(response).body<String>()
        // Success means only that handleResponse accepted the response and its text could be read.
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getBooks(stageId: Int? = null): Result<BooksReportDto> = try {
        val path = "$base/books"
        // With the default null stageId, the books report is requested with no query parameters.
        val query = mapOf("stageId" to stageId)
        val endpoint = ApiConfig.resolveUrl(path)
        val response = api.client.get {
            url(endpoint)
            // Null query values are left out of the request.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
        }
        Result.success(api.handleResponse(response).body<BooksReportDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }


    // ==================== Reportes de Asistencia ====================
    // GET $base/attendances?date=YYYY-MM-DD&toDate=YYYY-MM-DD&stageId=N
    suspend fun getAttendances(date: String, toDate: String, stageId: Int? = null): Result<AttendanceReportDto> {
        return try {
            // date and toDate are non-null Strings, so they are always sent. Only stageId can drop
            // out: stageId=null gives just date and toDate.
            val params = mapOf("date" to date, "toDate" to toDate, "stageId" to stageId)
            val url = ApiConfig.resolveUrl("$base/attendances")
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Null parameters are left out of the query string
            for ((key, value) in params) {
                if (value != null) builder.url.parameters.append(key, value.toString())
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            // handleResponse runs before decoding, so any exception it throws skips the body read
            // and becomes a failure.
            val resp = api.handleResponse(HttpStatement(builder, api.client).execute())
            Result.success(resp.body<AttendanceReportDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // GET $base/attendances/absent?date=YYYY-MM-DD
    suspend fun getAbsentByDate(date: String): Result<AbsentByDateDto> {
        return try {
            // The single date parameter is a non-null String, so it is always sent.
            val params = mapOf("date" to date)
            val url = ApiConfig.resolveUrl("$base/attendances/absent")
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) builder.url.parameters.append(key, value.toString())
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val resp = api.handleResponse(HttpStatement(builder, api.client).execute())
            Result.success(resp.body<AbsentByDateDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    suspend fun getStudentAttendanceHistory(
        studentId: Int,
        classId: Int?
    ): Result<StudentAttendanceHistoryDto> = try {
        // Unlike the other attendance calls, the student id goes into the path. For example,
        // studentId 42 requests $base/attendances/student/42, and only classId can be added as a
        // query parameter.
        val resolvedUrl = ApiConfig.resolveUrl("$base/attendances/student/$studentId")
        val query = mapOf("classId" to classId)
        // apply configures the new builder in place. Inside it, this.url is the builder's URL,
        // distinct from the resolvedUrl string.
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            // Only non-null query values are sent
            for ((key, value) in query) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<StudentAttendanceHistoryDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Triggers the absence SMS for the given request.
     */
    suspend fun sendAbsenceSms(req: SendAbsenceSmsRequest): Result<Unit> = try {
        val resolvedUrl = ApiConfig.resolveUrl("$base/attendances/send-sms")
        val body: Any? = req
        // Built as a POST and run through HttpStatement. The JSON content type is set together
        // with the body so the two stay in step.
        val builder = HttpRequestBuilder().apply {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            method = HttpMethod.Post
        }
        val response = HttpStatement(builder, api.client).execute()
        // The reply text is read only so that reading it can fail. Its content is never used.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Posts a bulk SMS request; the response body is read as text and discarded. */
    suspend fun sendBulkSms(req: SendBulkSmsRequest): Result<Unit> = try {
        val builder = HttpRequestBuilder()
        // Bulk SMS is posted to the SMS admin API, outside base.
        builder.url(ApiConfig.resolveUrl("/api/admin/sms/send-bulk"))
        builder.header(HttpHeaders.Accept, "application/json")
        if (req != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(req)
        }
        builder.method = HttpMethod.Post
        val res = api.handleResponse(HttpStatement(builder, api.client).execute())
        res.body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Fetches the performance report, optionally filtered by stage. */
    suspend fun getPerformance(stageId: Int?): Result<PerformanceReportDto> = try {
        val path = "$base/performance"
        // A null stageId yields the unfiltered performance report.
        val query = mapOf("stageId" to stageId)
        val builder = HttpRequestBuilder()
        builder.url(ApiConfig.resolveUrl(path))
        // Null query values are left out of the request.
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val res = api.handleResponse(HttpStatement(builder, api.client).execute())
        Result.success(res.body<PerformanceReportDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

  /**
   * Queue a performance SMS.
   * Returns queued status on success.
   */
  suspend fun sendPerformanceSms(req: PerformanceSmsRequest): Result<SmsQueuedResponse> = try {
    val body: Any? = req
    // Unlike the other SMS calls, the reply is decoded into SmsQueuedResponse instead of
    // discarded. A body that cannot be decoded therefore turns an accepted request into a failure.
    val httpResponse = api.client.post(ApiConfig.resolveUrl("$base/performance/send-sms")) {
      header(HttpHeaders.Accept, "application/json")
      if (body != null) {
        contentType(ContentType.Application.Json)
        setBody<Any>(body)
      }
    }
    val response: SmsQueuedResponse =
      api.handleResponse(httpResponse).body()
    Result.success(response)
  } catch (e: CancellationException) {
      throw e
  } catch (e: Exception) {
    Result.failure(e)
  }

  /**
   * Get award reasons from the server.
   */
  suspend fun getAwardReasons(): Result<List<DcoinReasonDto>> = try {
    // actionType is fixed to award, so this call only ever asks the reasons endpoint for award
    // reasons.
    val params: Map<String, Any?> = mapOf("actionType" to "award")
    val httpResponse = api.client.get(ApiConfig.resolveUrl("/api/admin/dcoin/reasons")) {
      // Null values are left out of the query string
      for ((key, value) in params) {
        if (value != null) {
          url.parameters.append(key, value.toString())
        }
      }
      header(HttpHeaders.Accept, "application/json")
    }
    val response: List<DcoinReasonDto> =
      api.handleResponse(httpResponse).body()
    Result.success(response)
  } catch (e: CancellationException) {
      throw e
  } catch (e: Exception) {
    Result.failure(e)
  }

    // Suspending calls that load the stages-trends report and send a student's contact
    // update to the server.
    // Both calls wrap their outcome in a Result, so failures are returned, not thrown.
    suspend fun updateStudentContact(studentId: Int, patch: StudentContactPatch?): Result<Unit> = try {
        // The student id is embedded in a path outside base, and the request is sent with the
        // PATCH method.
        val url = ApiConfig.resolveUrl("/api/admin/students/$studentId/contact")
        api.client.request {
            url(url)
            header(HttpHeaders.Accept, "application/json")
            // A JSON body is only sent when there is a patch
            if (patch != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(patch)
            }
            method = HttpMethod.Patch
        }.let { api.handleResponse(it).body<String>() }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStagesTrends(branchId: Int?, stageId: Int? = null): Result<StagesTrendsReportDto> = try {
        // Both filters are optional. branchId=1 with stageId=null queries only branchId=1.
        val query = mapOf("branchId" to branchId, "stageId" to stageId)
        val url = ApiConfig.resolveUrl("$base/stages-trends")
        // Uses client.request with an explicit GET method instead of client.get. The query loop
        // fills this.url inside the builder block.
        val res = api.client.request {
            url(url)
            // Only parameters with a value are added to the query
            for ((key, value) in query) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }

        val dto: StagesTrendsReportDto = api.handleResponse(res).body()
        Result.success(dto)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getSalaries(year: Int, month: Int, branchId: Int?): Result<SalaryReportDto> =
        try {
            val path = "$base/salaries"
            // year and month are non-null Ints, so they are always sent. Only branchId drops out
            // when null.
            val params = mapOf("year" to year, "month" to month, "branchId" to branchId)
            val resolved = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            // Null parameters are left out of the query
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // If typeOf throws at runtime, the TypeInfo below is built with the class alone and a
            // null Kotlin type, so the request does not fail at this point.
            val type = try {
                typeOf<SalaryReportDto>()
            } catch (e: Throwable) {
                null
            }
            val body = handled.call.bodyNullable(TypeInfo(SalaryReportDto::class, type))
            // bodyNullable may return null. The cast to the non-null SalaryReportDto then throws,
            // and the call reports a failure.
            Result.success(body as SalaryReportDto)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Employees listed in the payroll for the given month.
    suspend fun getPayrollPeople(year: Int, month: Int): Result<List<PayrollPersonDto>> =
        try {
            val path = "$base/salaries/people"
            // Both values are non-null Ints, so this loop appends every entry without a null
            // check. For example, month 3 is sent as month=3.
            val params = mapOf("year" to year, "month" to month)
            val resolved = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            for ((key, value) in params) {
                builder.url.parameters.append(key, value.toString())
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            val type = try {
                typeOf<List<PayrollPersonDto>>()
            } catch (e: Throwable) {
                null
            }
            // The TypeInfo names the raw List class, plus the full List<PayrollPersonDto> type
            // when typeOf succeeded.
            val body = handled.call.bodyNullable(TypeInfo(List::class, type))
            // Generic arguments are erased at runtime, so this cast checks only that the body is a
            // List. A wrong element type would surface later, when an element is used.
            @Suppress("UNCHECKED_CAST")
            Result.success(body as List<PayrollPersonDto>)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    // Posts the request body as JSON; the text reply is read and discarded.
    suspend fun saveSalaryInput(req: SaveTeacherPayrollInputRequest): Result<Unit> =
        try {
            // The request is sent and checked inside let, so the text read happens only after
            // handleResponse returns.
            api.client.post(ApiConfig.resolveUrl("$base/salaries/input")) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
            }.let { response -> api.handleResponse(response).body<String>() }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Every Exception except coroutine cancellation is returned as a failure instead of
            // thrown, so callers must inspect the Result.
            Result.failure(e)
        }

    // Posts the request body as JSON; the text reply is read and discarded.
    suspend fun markSalariesPaid(req: MarkSalaryPaidRequest): Result<Unit> = try {
        // Same shape as saveSalaryInput, aimed at the mark-paid endpoint.
        api.client.post(ApiConfig.resolveUrl("$base/salaries/mark-paid")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(req)
        }.let { response -> api.handleResponse(response).body<String>() }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // As in saveSalaryInput, any Exception except cancellation becomes a failure.
        Result.failure(e)
    }

    /** GET /salaries/stages-performance */
    suspend fun getStagesPerformance(
        stageIds: List<Int>,
        branchId: Int?
    ): Result<StagesPerformanceReportDto> = try {
        val path = "$base/salaries/stages-performance"
        // A blank id list is left out of the query entirely
        val query = mapOf(
            "stageIds" to stageIds.joinToString(",").ifBlank { null },
            "branchId" to branchId
        )
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolved)
        // Ids are joined with commas, so [3, 5] becomes stageIds "3,5". An empty list joins to "",
        // which ifBlank turns into null, so the loop skips it.
        for ((key, value) in query) {
            if (value != null) {
                builder.url.parameters.append(key, value.toString())
            }
        }
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        Result.success(checked.body<StagesPerformanceReportDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** POST /salaries/teacher-status */
    suspend fun updateTeacherStatus(req: UpdateTeacherStatusRequest): Result<Unit> = try {
        val path = "$base/salaries/teacher-status"
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(resolved)
        builder.header(HttpHeaders.Accept, "application/json")
        val payload: Any? = req
        if (payload != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody<Any>(payload)
        }
        // Setting the method after the body is harmless, because nothing is sent until
        // HttpStatement.execute below.
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, api.client).execute()
        val checked = api.handleResponse(response)
        // The response body is read as String and discarded
        checked.body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun recordSubstitution(request: RecordTeacherSubstitutionRequest): Result<Unit> = try {
        api.client.post(ApiConfig.resolveUrl("$base/salaries/substitution")) {
            // The Accept value is the ContentType object, and header stores its string form. That
            // is the same application/json the other calls pass as a literal.
            header(HttpHeaders.Accept, ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it).body<String>() }
        // The response text is read but not used; only success or failure matters.
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts an excluded payroll day as JSON. deleteSalaryExcludedDay removes one again by its id.
     */
    suspend fun addSalaryExcludedDay(request: AddPayrollExcludedDayRequest): Result<Unit> = try {
        api.client.post(ApiConfig.resolveUrl("$base/salaries/excluded-day")) {
            header(HttpHeaders.Accept, ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody<Any>(request)
        }.let { api.handleResponse(it).body<String>() }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // GET that asks for JSON; query parameters with a null value are left out.
    private suspend inline fun <reified T> get(path: String, params: Map<String, Any?>): T =
        api.client
            .get(ApiConfig.resolveUrl("${base}${path}")) {
                // Unlike getJson, this helper returns the decoded body directly and lets every
                // exception escape, so callers such as getDuplicateCards need their own try. The
                // path is appended to base with no separator, so it must begin with '/'.
                for (p in params) {
                    // continue skips null values, so stageId=null adds no parameter at all rather
                    // than an empty one.
                    val v = p.value ?: continue
                    parameter(p.key, v.toString())
                }
                header(HttpHeaders.Accept, "application/json")
            }.let { api.handleResponse(it).body() }

    suspend fun deleteSalaryExcludedDay(id: Int): Result<Unit> = try {
        // The id goes into the path. also runs handleResponse and the text read only for their
        // exceptions, and any failure there becomes Result.failure.
        api.client.delete(ApiConfig.resolveUrl("${base}/salaries/excluded-day/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }.also { api.handleResponse(it).body<String>() }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getDuplicateCards(stageId: Int?): Result<DuplicateCardsReportDto> = try {
        // get throws instead of returning a Result, so this try turns its errors into a failure. A
        // null stageId requests all duplicate cards.
        Result.success(get<DuplicateCardsReportDto>("/duplicate-cards", mapOf("stageId" to stageId)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // This file holds part of the class ReportsRepository: the suspending calls that
    // merge duplicate student cards and delete a single duplicate card by student id.
    suspend fun mergeDuplicates(req: MergeDuplicateStudentsRequest?): Result<Unit> = try {
        // Backend exposes POST /{base}/duplicate-cards/merge
        val url = ApiConfig.resolveUrl("${base}/duplicate-cards/merge")
        // The body is sent with the general type Any
        val payload: Any? = req
        val resp = api.client.post(url) {
            header(HttpHeaders.Accept, "application/json")
            // req is nullable in this signature, so a null request is posted with neither a body
            // nor a JSON content type.
            if (payload != null) {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
        }
        // Read the response body as text
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun deleteDuplicate(studentId: Int): Result<Unit> = try {
        // Backend exposes DELETE /{base}/duplicate-cards/{studentId}
        val url = ApiConfig.resolveUrl("${base}/duplicate-cards/$studentId")
        // Removes a single duplicate card, with the student id in the path. Success means only
        // that handleResponse accepted the response and its text was read.
        val resp = api.client.delete(url) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
