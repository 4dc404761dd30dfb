// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/parent/notifications/* — device registration (sync/unregister) and the parent's notifications (sync/confirm).
package standin

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable

@Serializable
data class ParentDeviceRequest(val deviceId: String, val appVersion: String, val notificationsEnabled: Boolean)

@Serializable
data class ParentNotificationConfirm(val ids: List<Int>)

@Serializable
data class ParentNotificationItem(val id: Int, val category: String?, val message: String, val createdAt: String?, val confirmed: Boolean)

@Serializable
data class ParentNotificationsResponse(val items: List<ParentNotificationItem>)

private fun ParentDeviceRequest.checked() = also {
    if (deviceId.isBlank()) throw ApiException(400, "BAD_REQUEST", "deviceId is required")
}

fun Route.parentNotificationRoutes(store: Store) {
    route("/api/parent/notifications") {
        post("/sync") {
            val parent = call.requireKind(store, Kind.PARENT)
            val d = call.receive<ParentDeviceRequest>().checked()
            val ru = parent.culture == "ru"
            val items = store.syncDevice(parent, d.deviceId, d.appVersion, d.notificationsEnabled).map {
                ParentNotificationItem(it.id, it.category, if (ru) it.textRu else it.textTk, it.createdAt, false)
            }
            call.respond(ParentNotificationsResponse(items))
        }

        post("/confirm") {
            val parent = call.requireKind(store, Kind.PARENT)
            val n = store.confirmNotices(parent, call.receive<ParentNotificationConfirm>().ids)
            call.respond(ApiMessage(true, "$n notification(s) confirmed"))
        }

        post("/unregister") {
            val parent = call.requireKind(store, Kind.PARENT)
            val d = call.receive<ParentDeviceRequest>().checked()
            val removed = store.unregisterDevice(parent, d.deviceId)
            call.respond(ApiMessage(true, if (removed) "Device unregistered" else "Device was not registered"))
        }
    }
}
