package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class InvoicesRepository(
    private val api: ApiClient = ApiClient(),
) {

    /**
     * Кэшбэк по вкладу (POST с пустым JSON-телом).
     */
    suspend fun cashback(depositId: Int): Result<AmountResponse> = try {
        val path = "/api/admin/invoices/deposits/$depositId/cashback"
        // Non-null even though empty, so the POST always sends a JSON content type and an empty
        // object body.
        val body: Map<String, Any?>? = emptyMap()
        val target = ApiConfig.resolveUrl(path)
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
    } catch (e: Exception) {
        // Any exception from the request, handleResponse or body decoding is returned as a failure
        // instead of being thrown.
        Result.failure(e)
    }

    /**
     * Список исключённых дней (GET).
     */
    suspend fun getExcludedDays(): Result<List<ExcludedDay>> = try {
        // Empty, so no query parameters are sent; an entry added with a null value would be left
        // out of the URL.
        val query: Map<String, Any?> = emptyMap()
        val target = ApiConfig.resolveUrl("/api/admin/invoices/excluded-days")
        val response = api.client.request {
            url(target)
            // Параметры со значением null в запрос не попадают
            for ((key, value) in query) {
                if (value != null) {
                    // Values go out as their toString() form, e.g. 5 becomes "5".
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        Result.success(api.handleResponse(response).body<List<ExcludedDay>>())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
