// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/sms/* — the SMS centre's history, gateway status, device config and the queue's writes.
package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable

@Serializable
data class SmsHistoryPage(val items: List<SmsMessage>, val totalCount: Int, val page: Int, val pageSize: Int)

@Serializable
data class SmsGatewayStatus(
    val isOnline: Boolean,
    val lastSeen: String?,
    val batteryLevel: Int?,
    val isCharging: Boolean?,
    val simCarrier: String?,
    val deviceName: String?,
    val pendingCount: Int,
    val processingCount: Int,
    val sentTodayCount: Int,
    val failedTodayCount: Int,
)

@Serializable
data class SmsDeviceConfig(val serverUrl: String, val paired: Boolean, val deviceName: String?, val lastSeen: String?)

@Serializable
data class SmsNewKey(val apiKey: String)

@Serializable
data class SendSingleSms(
    val phone: String,
    val recipientName: String = "",
    val message: String,
    val category: String = "Direct",
    val studentId: Int? = null,
    val classId: Int? = null,
)

fun Route.smsRoutes(store: Store) {
    val sms = store.sms
    route("/api/admin/sms") {
        get("/history") {
            call.requireKind(store, Kind.STAFF)
            val q = call.request.queryParameters
            val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val pageSize = q["pageSize"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            val search = q["search"]?.trim().orEmpty()
            val status = q["status"]?.toIntOrNull()
            val found = sms.messages.filter { m ->
                (search.isEmpty() || listOfNotNull(m.phone, m.recipientName, m.message).any { it.contains(search, ignoreCase = true) }) &&
                    (status == null || m.status == status) &&
                    (q["category"] == null || m.category == q["category"]) &&
                    (q["dateFrom"] == null || m.createdAt.take(10) >= q["dateFrom"]!!) &&
                    (q["dateTo"] == null || m.createdAt.take(10) <= q["dateTo"]!!)
            }.sortedWith(compareByDescending<SmsMessage> { it.createdAt }.thenByDescending { it.id })
            call.respond(SmsHistoryPage(found.drop((page - 1) * pageSize).take(pageSize), found.size, page, pageSize))
        }

        get("/gateway-status") {
            call.requireKind(store, Kind.STAFF)
            val g = sms.gateway
            val (pending, processing, sent, failed) = sms.counts()
            call.respond(SmsGatewayStatus(sms.isOnline, g.lastSeen, g.batteryLevel, g.isCharging, g.simCarrier, g.deviceName, pending, processing, sent, failed))
        }

        get("/device-config") {
            call.requireSmsManager(store)
            val o = call.request.origin
            val g = sms.gateway
            call.respond(SmsDeviceConfig("${o.scheme}://${o.serverHost}:${o.serverPort}", g.paired, g.deviceName, g.lastSeen))
        }

        post("/device-config/new-key") {
            call.requireSmsManager(store)
            call.respond(SmsNewKey(sms.newKey()))
        }

        post("/send-single") {
            call.requireSmsManager(store)
            val r = call.receive<SendSingleSms>()
            val m = sms.enqueue(r.phone.trim(), r.recipientName, r.message.trim(), r.category, r.studentId, r.classId)
            call.respondText("SMS #${m.id} nobata goşuldy")
        }

        post("/{id}/retry") {
            call.requireSmsManager(store)
            sms.retry(call.parameters["id"]!!.toInt())
            call.respondText("OK")
        }

        post("/{id}/cancel") {
            call.requireSmsManager(store)
            sms.cancel(call.parameters["id"]!!.toInt())
            call.respondText("OK")
        }
    }
}

/** Staff holding SmsManage; 403 otherwise. */
private fun ApplicationCall.requireSmsManager(store: Store): Account =
    requireKind(store, Kind.STAFF).also {
        if ("SmsManage" !in store.permissionsOf(it)) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    }
