/*
 * Checks a student against a server-side stop list by id, name or phone, and shows any matches in
 * a confirm dialog. check cleans its inputs and queries the endpoint, message turns the matches
 * into text, and StopListConfirmDialog shows that text in danger style.
 */
package com.velsara.app.core.stoplist

import androidx.compose.runtime.Composable
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.ui.components.DzConfirmDialog
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.http.HttpHeaders
import kotlin.coroutines.cancellation.CancellationException

/**
 * Stop-list barlaryny üpjün edýär.
 * Web: /api/admin/stop-list/check — ähli parametrler opsional.
 */
object StopList {

    suspend fun check(
        api: ApiClient,
        studentId: Int? = null,
        lastName: String? = null,
        firstName: String? = null,
        phone: String? = null
    ): List<StopListMatch> {
        // Ids of zero or less and blank strings become null, so "  " for lastName is never sent.
        val params = mapOf(
            "studentId" to studentId?.takeIf { it > 0 },
            "lastName" to lastName?.trim()?.takeIf { it.isNotEmpty() },
            "firstName" to firstName?.trim()?.takeIf { it.isNotEmpty() },
            "phone" to phone?.trim()?.takeIf { it.isNotEmpty() }
        )
        // With no usable criterion, no request is made.
        if (params.values.all { it == null }) return emptyList()

        return try {
            val response = api.client.get(ApiConfig.resolveUrl("/api/admin/stop-list/check")) {
                // Only non-null criteria become query parameters.
                params.forEach { (k, v) -> if (v != null) parameter(k, v) }
                header(HttpHeaders.Accept, "application/json")
            }
            api.handleResponse(response).body<List<StopListMatch>>()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being swallowed
            // below.
            throw e
        } catch (_: Exception) {
            // Callers cannot tell a failed request from no matches.
            emptyList()
        }
    }

    fun message(matches: List<StopListMatch>): String =
        matches.joinToString("\n") { m ->
            val name = m.studentName ?: ""
            val date = m.createdAt ?: ""
            // Reason "debt" makes one line read "<name> stop listde (<date>): debt".
            val reason = m.reason?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""
            "$name stop listde ($date)$reason"
        }
}

@Composable
fun StopListConfirmDialog(
    matches: List<StopListMatch>,
    onContinue: () -> Unit,
    onCancel: () -> Unit
) {
    DzConfirmDialog(
        title = "Üns beriň: Stop list",
        message = StopList.message(matches),
        confirmText = "Dowam et",
        dismissText = "Ýatyr",
        onConfirm = onContinue,
        onDismiss = onCancel,
        isDanger = true
    )
}
