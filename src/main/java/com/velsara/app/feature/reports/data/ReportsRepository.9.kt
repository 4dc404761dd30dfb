package com.velsara.app.feature.reports.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class ReportsRepository(
  private val api: ApiClient,
  private val base: String
) {
  /**
   * Queue a performance SMS.
   * Returns queued status on success.
   */
  suspend fun sendPerformanceSms(req: PerformanceSmsRequest): Result<SmsQueuedResponse> = try {
    val body: Any? = req
    // The path is appended to base before resolving, so this endpoint moves with whatever base the
    // repository was built with.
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
  } catch (e: Exception) {
    // Errors from sending, handleResponse or decoding the body come back as Result.failure instead
    // of being thrown.
    Result.failure(e)
  }

  /**
   * Get award reasons from the server.
   */
  suspend fun getAwardReasons(): Result<List<DcoinReasonDto>> = try {
    val params: Map<String, Any?> = mapOf("actionType" to "award")
    // This path is fixed and ignores base, so it resolves the same for every repository instance.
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
  } catch (e: Exception) {
    Result.failure(e)
  }

}
