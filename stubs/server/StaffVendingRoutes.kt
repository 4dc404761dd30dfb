// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/staff/vending/* — the logged-in staff member's premium balance, history and a short-lived QR token.
package standin

import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlin.math.roundToLong

@Serializable
data class PremiumHistoryItem(
    val at: String,
    val type: String,
    val item: String?,
    val machineId: String?,
    val amountTmt: Double,
    val isIncome: Boolean,
    val balanceAfterTmt: Double,
)

@Serializable
data class StaffVendingSummary(
    val accountId: String?,
    val fullName: String,
    val premiumBalanceTmt: Double,
    val updatedAt: String?,
    val history: List<PremiumHistoryItem>,
)

@Serializable
data class StaffVendingQr(val qr: String, val expiresInSeconds: Int, val expiresAt: String)

private const val QR_LIFETIME_SECONDS = 90

private fun money(x: Double) = (x * 100).roundToLong() / 100.0

fun Route.staffVendingRoutes(store: Store) {
    route("/api/staff/vending") {
        get("/summary") {
            val a = call.requireKind(store, Kind.STAFF)
            var balance = 0.0
            val history = a.premiumHistory.sortedBy { it.at }.map {
                balance = money(balance + if (it.isIncome) it.amountTmt else -it.amountTmt)
                PremiumHistoryItem(it.at, it.type, it.item, it.machineId, it.amountTmt, it.isIncome, balance)
            }
            call.respond(
                StaffVendingSummary(
                    accountId = a.vendingAccountId,
                    fullName = a.name,
                    premiumBalanceTmt = balance,
                    updatedAt = history.lastOrNull()?.at,
                    history = history.reversed(),
                )
            )
        }

        get("/qr") {
            val a = call.requireKind(store, Kind.STAFF)
            val qr = store.issueQr(a, QR_LIFETIME_SECONDS.toLong())
            call.respond(StaffVendingQr("STAFF:${a.vendingAccountId ?: a.id}:${qr.token}", QR_LIFETIME_SECONDS, qr.expiresAt.toString()))
        }
    }
}
