// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/auth/* — login, me (profile + unread counters), logout, change password, password-by-SMS recovery.
package standin

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable

@Serializable
data class LoginBody(val email: String, val password: String, val rememberMe: Boolean = true, val accountType: String? = null)

@Serializable
data class ChangePasswordBody(val currentPassword: String, val newPassword: String)

@Serializable
data class PhoneBody(val phone: String)

@Serializable
data class UserProfile(
    val id: String,
    val studentId: Int?,
    val parentId: Int?,
    val name: String,
    val phone: String?,
    val email: String,
    val roles: List<String>,
    val permissions: List<String>,
    val isAdmin: Boolean,
    val isTeacher: Boolean,
    val isReception: Boolean,
    val isStudent: Boolean,
    val isParent: Boolean,
    val avatarUrl: String?,
    val culture: String?,
)

@Serializable
data class UnreadCounters(
    val pendingAvatars: Int,
    val pendingComments: Int,
    val unreadCampRegs: Int,
    val unreadEventRegs: Int,
    val unreadFeedback: Int,
)

@Serializable
data class AuthMeResponse(val user: UserProfile, val counters: UnreadCounters)

@Serializable
data class LoginResponse(val success: Boolean, val message: String, val user: UserProfile)

@Serializable
data class StudentPasswordSmsResponse(val success: Boolean, val studentCount: Int, val message: String)

@Serializable
data class ParentPasswordSmsResponse(val success: Boolean, val childCount: Int, val message: String)

/** A staff account with a teacher number goes by it, the id its classes name their teachers by (ClassesRoutes.kt). */
fun Store.profileOf(a: Account) = UserProfile(
    id = a.teacherId?.toString() ?: a.id,
    studentId = a.studentId,
    parentId = a.parentId,
    name = a.name,
    phone = a.phone,
    email = if (a.kind == Kind.STAFF) a.login else "",
    roles = a.roles,
    permissions = permissionsOf(a),
    isAdmin = "Admin" in a.roles || "SuperAdmin" in a.roles,
    isTeacher = "Teacher" in a.roles,
    isReception = "Reception" in a.roles,
    isStudent = a.kind == Kind.STUDENT,
    isParent = a.kind == Kind.PARENT,
    avatarUrl = a.avatarUrl,
    culture = a.culture,
)

/** Back-office badge counters; students and parents have none. */
fun Store.countersFor(a: Account): UnreadCounters =
    if (a.kind != Kind.STAFF) UnreadCounters(0, 0, 0, 0, 0)
    else synchronized(cms) {
        UnreadCounters(
            pendingAvatars = avatarRequests.count { it.status == "Pending" },
            pendingComments = cms.comments.count { !it.isApproved },
            unreadCampRegs = cms.registrations.count { it.type == "Camp" && !it.isRead },
            unreadEventRegs = cms.registrations.count { it.type == "Event" && !it.isRead },
            unreadFeedback = cms.feedback.count { !it.isRead },
        )
    }

fun Route.authRoutes(store: Store) {
    route("/api/admin/auth") {
        post("/login") {
            val body = call.receive<LoginBody>()
            val invalid = ApiException(401, "INVALID_CREDENTIALS", "Invalid login or password")
            val account = store.findByLogin(body.email) ?: throw invalid
            val password = account.password ?: throw when (account.kind) {
                Kind.STUDENT -> ApiException(401, "PASSWORD_NOT_SET", "No password has been set for this student account yet. Request one by SMS.")
                Kind.PARENT -> ApiException(401, "PARENT_PASSWORD_NOT_SET", "No password has been set for this parent account yet. Request one by SMS.")
                else -> invalid
            }
            if (password != body.password) throw invalid
            if (account.isBlocked) throw ApiException(403, "USER_BLOCKED", "This account is blocked")
            if (!account.isActive) throw ApiException(403, "ACCOUNT_DISABLED", "This account has been disabled")
            call.setSessionCookie(store.openSession(account), body.rememberMe)
            call.respond(LoginResponse(true, "Logged in", store.profileOf(account)))
        }

        get("/me") {
            val account = call.requireAccount(store)
            call.respond(AuthMeResponse(store.profileOf(account), store.countersFor(account)))
        }

        post("/logout") {
            val sid = call.sessionId()
            val known = sid != null && store.accountForSession(sid) != null
            sid?.let(store::closeSession)
            call.clearSessionCookie()
            call.respond(ApiMessage(true, if (known) "Logged out" else "No active session"))
        }

        post("/change-password") {
            val account = call.requireAccount(store)
            val body = call.receive<ChangePasswordBody>()
            store.changePassword(account, body.currentPassword, body.newPassword)
            call.respond(ApiMessage(true, "Password changed"))
        }

        post("/student-request-password-sms") {
            val phone = call.receive<PhoneBody>().phone
            val students = store.resetPasswordsByPhone(Kind.STUDENT, phone)
            if (students.isEmpty()) throw ApiException(404, "PHONE_NOT_FOUND", "No student account with this phone number")
            call.respond(StudentPasswordSmsResponse(true, students.size, "A new password was sent by SMS for ${students.size} student account(s)."))
        }

        post("/parent-request-password-sms") {
            val phone = call.receive<PhoneBody>().phone
            val parents = store.resetPasswordsByPhone(Kind.PARENT, phone)
            if (parents.isEmpty()) throw ApiException(404, "PHONE_NOT_FOUND", "No parent account with this phone number")
            val childCount = parents.flatMap { it.childStudentIds }.distinct().size
            call.respond(ParentPasswordSmsResponse(true, childCount, "A new password was sent by SMS. Children linked: $childCount."))
        }
    }
}
