// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/student/* (student portal) — for now only change-password.
package standin

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.routing.route

fun Route.studentRoutes(store: Store) {
    route("/api/student") {
        post("/change-password") {
            val account = call.requireKind(store, Kind.STUDENT)
            val body = call.receive<ChangePasswordBody>()
            store.changePassword(account, body.currentPassword, body.newPassword)
            call.respond(ApiMessage(true, "Password changed"))
        }
    }
}
