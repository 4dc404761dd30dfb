package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

/**
 * Every call returns a Result: exceptions from the request or from body parsing are caught and
 * wrapped, never thrown to the caller.
 */
class StudentsRepository(
    private val api: ApiClient
) {

    /** Talabani o'chirish: DELETE /api/admin/students/{id}. */
    suspend fun deleteStudent(id: Int): Result<Unit> =
        try {
            val client = api
            val url = ApiConfig.resolveUrl("/api/admin/students/$id")
            val response = client.client.delete(url) {
                header(HttpHeaders.Accept, "application/json")
            }
            // The body is read as a String and discarded; any exception here becomes
            // Result.failure, otherwise the result is success with Unit.
            client.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** D-Coin sabab ro'yxati (faqat ayirish turlari). */
    suspend fun getRevokeReasons(): Result<List<DcoinReasonItem>> =
        try {
            val client = api
            val params: Map<String, Any?> = mapOf("actionType" to "revoke")
            val url = ApiConfig.resolveUrl("/api/admin/dcoin/reasons")
            val response = client.client.get(url) {
                // null qiymatli parametrlar so'rovga qo'shilmaydi
                for ((key, value) in params) {
                    if (value != null) {
                        // Values go through toString, so this sends actionType=revoke.
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(client.handleResponse(response).body<List<DcoinReasonItem>>())
        } catch (e: Exception) {
            Result.failure(e)
        }

}
