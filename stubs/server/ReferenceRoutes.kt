// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/references/{type} — list, create, update, delete and enable/disable the references,
// and the subject ladder autofill.
package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class LadderAutofillAnswer(val addedCount: Int)

/** The logged-in staff member, who must hold [permission]; 403 otherwise. */
fun ApplicationCall.requirePermission(store: Store, permission: String): Account =
    requireKind(store, Kind.STAFF).also {
        if (permission !in store.permissionsOf(it)) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    }

private fun ApplicationCall.id(): Int =
    parameters["id"]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid id")

/** The rows of [type] as answered: rooms, categories and subjects carry the names of what they point at. */
fun ReferenceData.listOf(type: String): List<Any> {
    val categoryName = { id: Int -> categories.find(id)?.name }
    return when (type) {
        "rooms" -> rooms.all.map { it.copy(branchName = branches.find(it.branchId)?.name) }
        "categories" -> categories.all.map { it.copy(parentCategoryName = categoryName(it.parentCategory)) }
        "subjects" -> subjects.all.map {
            it.copy(parentCategoryName = categoryName(it.parentCategoryId), subCategoryName = categoryName(it.subCategoryId))
        }
        else -> table(type).all
    }
}

/** A stage saved as current makes every other stage not current. */
private fun ReferenceData.afterSave(type: String, id: Int) {
    if (type == "stages" && stages.find(id)?.isCurrent == true) stages.replaceAll { if (it.id == id) it else it.copy(isCurrent = false) }
}

/**
 * Links each enabled subject to the next one of its sub-category (by name), where that link is
 * missing; returns how many links were added.
 */
fun ReferenceData.autofillLadder(): Int {
    var added = 0
    val ladders = subjects.all.filter { !it.disabled }.groupBy { it.subCategoryId }.values
        .map { group -> group.sortedWith(compareBy({ it.name.length }, { it.name })) }
    val next = ladders.flatMap { it.zipWithNext() }.associate { (a, b) -> a.id to b.id }
    subjects.replaceAll { s ->
        val n = next[s.id]
        if (n == null || n in s.nextSubjectIds) s else s.copy(nextSubjectIds = s.nextSubjectIds + n).also { added++ }
    }
    return added
}

fun Route.referenceRoutes(store: Store) {
    val refs = store.references
    route("/api/admin/references") {
        post("/subjects/ladder/autofill") {
            call.requirePermission(store, "ReferenceView")
            call.respond(LadderAutofillAnswer(refs.autofillLadder()))
        }
        get("/{type}") {
            call.requireKind(store, Kind.STAFF)
            val type = call.parameters["type"]!!
            call.respond(refs.listOf(type))
        }
        post("/{type}") {
            call.requirePermission(store, "ReferenceView")
            val type = call.parameters["type"]!!
            val id = refs.table(type).create(call.receive<JsonObject>())
            refs.afterSave(type, id)
            call.respond(ApiMessage(true, "Saved", id))
        }
        put("/{type}/{id}") {
            call.requirePermission(store, "ReferenceView")
            val type = call.parameters["type"]!!
            refs.table(type).update(call.id(), call.receive<JsonObject>())
            refs.afterSave(type, call.id())
            call.respond(ApiMessage(true, "Saved", call.id()))
        }
        delete("/{type}/{id}") {
            call.requirePermission(store, "ReferenceView")
            refs.table(call.parameters["type"]!!).delete(call.id())
            call.respond(ApiMessage(true, "Deleted", call.id()))
        }
        patch("/{type}/{id}/toggle-status") {
            call.requirePermission(store, "ReferenceView")
            refs.table(call.parameters["type"]!!).toggle(call.id())
            call.respond(ApiMessage(true, "Status changed", call.id()))
        }
    }
}
