package com.velsara.app.feature.invoices.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.http.HttpHeaders

class InvoicesRepository(
    private val api: ApiClient,
) {

    // Wraps the block's value in a Result, turning any thrown Exception into a failure.
    private suspend fun <T> safe(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getInvoices(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
    ): Result<InvoicesPagedResponse> = try {
        Result.success(
            api.client.get(ApiConfig.resolveUrl("/api/admin/invoices")) {
                parameter("page", page)
                parameter("pageSize", pageSize)
                // A null or blank search sends no search parameter, so whitespace alone never
                // filters the list.
                if (!search.isNullOrBlank()) parameter("search", search)
                // The order is always descending by id; callers cannot change it.
                parameter("sortBy", "id")
                parameter("sortOrder", "desc")
                header(HttpHeaders.Accept, "application/json")
            }.let { api.handleResponse(it) }.body<InvoicesPagedResponse>()
        )
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Succeeds with Unit only after the response passes handleResponse and its body is read as
     * text; any exception along the way becomes a failure.
     */
    suspend fun deleteInvoice(id: Int): Result<Unit> = try {
        api.client.delete(ApiConfig.resolveUrl("/api/admin/invoices/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }.let { api.handleResponse(it) }.body<String>()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
