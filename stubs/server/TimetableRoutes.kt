// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/timetable/* — the timetable's classes and events, and the aSc XML import.
package standin

import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.utils.io.toByteArray

/**
 * Serves the shared store's timetable to staff callers: its classes, its events filtered by an
 * optional classId, and an aSc XML import that also needs UsersManage.
 */
fun Route.timetableRoutes(store: Store) {
    val timetable = store.timetable
    route("/api/admin/timetable") {
        get("/classes") {
            call.requireKind(store, Kind.STAFF)
            call.respond(timetable.classes)
        }

        get("/events") {
            call.requireKind(store, Kind.STAFF)
            val classId = call.request.queryParameters["classId"]?.toIntOrNull()
            call.respond(timetable.events.filter { classId == null || classId in it.classIds })
        }

        post("/import-asc") {
            val a = call.requireKind(store, Kind.STAFF)
            if ("UsersManage" !in store.permissionsOf(a)) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
            var xml: ByteArray? = null
            call.receiveMultipart().forEachPart { part ->
                if (part is PartData.FileItem && part.name == "file") xml = part.provider().toByteArray()
                part.dispose()
            }
            timetable.import(xml ?: throw ApiException(400, "NO_FILE", "XML faýl iberilmedi"))
            call.respond(ApiMessage(message = "${timetable.events.size} sapak, ${timetable.classes.size} synp import edildi"))
        }
    }
}
