// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/users and /api/admin/roles — the staff users (staff accounts with a userId),
// their roles, block, team page flags, create/edit with photo and password (multipart), and the roles' permissions.
package standin

import io.ktor.http.ContentType
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.Serializable

/**
 * Serves staff-user and role administration over the shared Store, and all of its routes except
 * the avatar download require the UsersManage permission. Users are the STAFF accounts that carry
 * a userId, and each /{id} route finds one through Store.user, which answers 404 for any other id.
 * Create and edit read a multipart form into UserForm, then check it and write it in applyUserForm
 * while holding the store's lock. Every check throws before any field is assigned, so a rejected
 * form leaves the account unchanged. A new account gets one more than the highest userId and is
 * added only after its form passes. Role names are the keys of rolePermissions: a user's roles are
 * checked against those keys, and a role's permissions against the union of all roles'
 * permissions. The JSON role and permission endpoints also drop duplicate entries.
 */
@Serializable
data class AdminUser(
    val id: Int, val userName: String, val email: String, val nickname: String?, val fullname: String,
    val job: String?, val showOnTeams: Boolean, val teamOrder: Int, val isBlocked: Boolean, val roles: List<String>,
)

@Serializable
data class UserDetail(
    val id: Int, val userName: String, val email: String, val firstName: String, val lastName: String,
    val patronymic: String?, val nickname: String?, val job: String?, val showOnTeams: Boolean, val teamOrder: Int,
    val avatarUrl: String?, val roles: List<String>, val isCurrentUser: Boolean, val canManageTeams: Boolean,
)

@Serializable
data class RoleOption(val roleName: String, val name: String, val selected: Boolean)

@Serializable
data class UserRoles(val userId: Int, val userName: String, val roles: List<RoleOption>)

@Serializable
data class RoleRef(val id: String, val name: String)

@Serializable
data class PermissionOption(val name: String, val selected: Boolean)

@Serializable
data class RolePermissions(val roleId: String, val roleName: String, val permissions: List<PermissionOption>)

@Serializable data class RolesBody(val roles: List<String>)
@Serializable data class BlockBody(val block: Boolean)
@Serializable data class ShowOnTeamsBody(val show: Boolean)
@Serializable data class TeamOrderBody(val order: Int)
@Serializable data class RoleNameBody(val name: String)
@Serializable data class SelectedPermissionsBody(val selectedPermissions: List<String>)

private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

private fun Account.toAdminUser() =
    AdminUser(userId!!, login, login, nickname, name, job, showOnTeams, teamOrder, isBlocked, roles)

private fun Store.user(call: ApplicationCall): Account {
    val id = call.parameters["id"]?.toIntOrNull()
    return accounts.firstOrNull { it.kind == Kind.STAFF && it.userId != null && it.userId == id }
        ?: throw ApiException(404, "NOT_FOUND", "User not found")
}

private fun Store.role(call: ApplicationCall): String =
    call.parameters["roleId"]?.takeIf { it in rolePermissions } ?: throw ApiException(404, "NOT_FOUND", "Role not found")

/** Every permission some role holds: the list a role's permissions are picked from. */
private fun Store.allPermissions(): List<String> = synchronized(rolePermissions) { rolePermissions.values.flatten().distinct() }

/** The multipart form of a user's create or edit: text fields (roles repeated) and the avatarImage file. */
private class UserForm(val fields: Map<String, List<String>>, val avatar: Pair<String, ByteArray>?) {
    fun text(name: String): String = fields[name]?.firstOrNull()?.trim().orEmpty()
}

private suspend fun ApplicationCall.receiveUserForm(): UserForm {
    val fields = mutableMapOf<String, MutableList<String>>()
    var avatar: Pair<String, ByteArray>? = null
    receiveMultipart().forEachPart { part ->
        when (part) {
            is PartData.FormItem -> fields.getOrPut(part.name ?: "") { mutableListOf() } += part.value
            is PartData.FileItem -> if (part.name == "avatarImage")
                avatar = (part.contentType ?: ContentType.Application.OctetStream).toString() to part.provider().toByteArray()
            else -> Unit
        }
        part.dispose()
    }
    return UserForm(fields, avatar)
}

/**
 * Checks [form] and writes it into [a] (a new account when [isNew]): names and a unique e-mail are
 * required; a new user needs a password of 6+ characters, confirmed; editing one's own e-mail or
 * password needs the current password.
 */
private fun Store.applyUserForm(form: UserForm, a: Account, me: Account, isNew: Boolean) {
    val email = form.text("email")
    if (form.text("firstName").isEmpty() || form.text("lastName").isEmpty())
        throw ApiException(400, "NAME_REQUIRED", "First and last name are required")
    if (!emailPattern.matches(email)) throw ApiException(400, "INVALID_EMAIL", "Invalid e-mail")
    if (accounts.any { it !== a && it.login.equals(email, ignoreCase = true) })
        throw ApiException(409, "EMAIL_TAKEN", "This e-mail is already used")
    val password = form.text(if (isNew) "password" else "newPassword")
    if (isNew && password.isEmpty()) throw ApiException(400, "PASSWORD_REQUIRED", "Password is required")
    if (password.isNotEmpty()) {
        if (password.length < 6) throw ApiException(400, "PASSWORD_TOO_SHORT", "Password must be at least 6 characters")
        if (password != form.text("confirmPassword")) throw ApiException(400, "PASSWORD_MISMATCH", "Passwords do not match")
    }
    if (a === me && (password.isNotEmpty() || !email.equals(a.login, ignoreCase = true)) && form.text("currentPassword") != a.password)
        throw ApiException(400, "INVALID_CURRENT_PASSWORD", "Current password is incorrect")
    a.firstName = form.text("firstName")
    a.lastName = form.text("lastName")
    a.patronymic = form.text("patronymic").ifEmpty { null }
    a.nickname = form.text("nickname").ifEmpty { null }
    a.job = form.text("job").ifEmpty { null }
    a.name = "${a.firstName} ${a.lastName}"
    a.login = email
    if (password.isNotEmpty()) a.password = password
    form.fields["showOnTeams"]?.let { a.showOnTeams = it.first().toBoolean() }
    form.fields["teamOrder"]?.let { a.teamOrder = it.first().toIntOrNull() ?: a.teamOrder }
    // The app sends no roles key for an empty selection: then the user keeps the roles it had.
    form.fields["roles"]?.let { picked -> a.roles = picked.filter { it in rolePermissions } }
    form.avatar?.let { avatars[a.id] = it; a.avatarUrl = "/api/admin/users/${a.userId}/avatar" }
}

fun Route.usersRoutes(store: Store) {
    route("/api/admin/users") {
        get {
            call.requirePermission(store, "UsersManage")
            call.respond(store.accounts.filter { it.kind == Kind.STAFF && it.userId != null }.map { it.toAdminUser() })
        }
        post {
            val me = call.requirePermission(store, "UsersManage")
            val form = call.receiveUserForm()
            synchronized(store) {
                val userId = (store.accounts.mapNotNull { it.userId }.maxOrNull() ?: 0) + 1
                val a = Account(id = "u-$userId", kind = Kind.STAFF, login = "", name = "", userId = userId)
                store.applyUserForm(form, a, me, isNew = true)
                store.accounts += a
            }
            call.respond(ApiMessage(true, "User created"))
        }
        route("/{id}") {
            get {
                val me = call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                call.respond(UserDetail(a.userId!!, a.login, a.login, a.firstName, a.lastName, a.patronymic, a.nickname, a.job,
                    a.showOnTeams, a.teamOrder, a.avatarUrl, a.roles, a === me, true))
            }
            put {
                val me = call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                val form = call.receiveUserForm()
                synchronized(store) { store.applyUserForm(form, a, me, isNew = false) }
                call.respond(ApiMessage(true, "User saved", a.userId))
            }
            get("/avatar") {
                val (type, bytes) = store.avatars[store.user(call).id] ?: throw ApiException(404, "NOT_FOUND", "No photo")
                call.respondBytes(bytes, ContentType.parse(type))
            }
            get("/roles") {
                call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                call.respond(UserRoles(a.userId!!, a.login, store.rolePermissions.keys.toList().map { RoleOption(it, it, it in a.roles) }))
            }
            post("/roles") {
                call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                val picked = call.receive<RolesBody>().roles
                picked.firstOrNull { it !in store.rolePermissions }?.let { throw ApiException(400, "UNKNOWN_ROLE", "Unknown role: $it") }
                a.roles = picked.distinct()
                call.respond(ApiMessage(true, "Roles saved", a.userId))
            }
            post("/block") {
                call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                a.isBlocked = call.receive<BlockBody>().block
                call.respond(ApiMessage(true, if (a.isBlocked) "User blocked" else "User unblocked", a.userId))
            }
            post("/show-on-teams") {
                call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                a.showOnTeams = call.receive<ShowOnTeamsBody>().show
                call.respond(ApiMessage(true, "Saved", a.userId))
            }
            post("/team-order") {
                call.requirePermission(store, "UsersManage")
                val a = store.user(call)
                val order = call.receive<TeamOrderBody>().order
                if (order < 0) throw ApiException(400, "INVALID_ORDER", "Team order cannot be negative")
                a.teamOrder = order
                call.respond(ApiMessage(true, "Saved", a.userId))
            }
        }
    }
    route("/api/admin/roles") {
        get {
            call.requirePermission(store, "UsersManage")
            call.respond(store.rolePermissions.keys.toList().map { RoleRef(it, it) })
        }
        post {
            call.requirePermission(store, "UsersManage")
            val name = call.receive<RoleNameBody>().name.trim()
            if (name.isEmpty()) throw ApiException(400, "NAME_REQUIRED", "Role name is required")
            if (store.rolePermissions.keys.any { it.equals(name, ignoreCase = true) })
                throw ApiException(409, "ROLE_EXISTS", "A role with this name already exists")
            store.rolePermissions[name] = emptyList()
            call.respond(ApiMessage(true, "Role created"))
        }
        get("/{roleId}/permissions") {
            call.requirePermission(store, "UsersManage")
            val role = store.role(call)
            val held = store.rolePermissions[role].orEmpty()
            call.respond(RolePermissions(role, role, store.allPermissions().map { PermissionOption(it, it in held) }))
        }
        post("/{roleId}/permissions") {
            call.requirePermission(store, "UsersManage")
            val role = store.role(call)
            val known = store.allPermissions()
            val picked = call.receive<SelectedPermissionsBody>().selectedPermissions
            picked.firstOrNull { it !in known }?.let { throw ApiException(400, "UNKNOWN_PERMISSION", "Unknown permission: $it") }
            store.rolePermissions[role] = picked.distinct()
            call.respond(ApiMessage(true, "Permissions saved"))
        }
    }
}
