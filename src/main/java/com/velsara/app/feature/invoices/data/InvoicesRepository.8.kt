package com.velsara.app.feature.invoices.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class InvoicesRepository(
    private val api: ApiClient,
) {
    /**
     * Errors are returned as a failed Result instead of being thrown.
     */
    suspend fun downloadPrint(printUrl: String): Result<DownloadedFile> =
        try {
            val file = api.download(printUrl, fileNameFallback = "faktura.html")
            // Ako backend ne vrati ime fajla, osiguraj neki razumni fallback
            if (!file.fileName.contains('.')) {
                // Only the first eight digits of the URL are kept, so "/print/12/345678901" gives
                // "faktura_12345678.html". With no digits at all, the name is "faktura_.html".
                val date = printUrl.filter { it.isDigit() }.take(8)
                Result.success(DownloadedFile(file.bytes, "faktura_$date.html", file.contentType))
            } else Result.success(file)
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getPrices(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
    ): Result<PricesPagedResponse> = try {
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
    } catch (e: Exception) {
        Result.failure(e)
    }
}
