// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/students/* (staff side of the students), answered from StudentsData and Store.accounts.
package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable

@Serializable
data class StudentClassRefWire(val id: Int, val name: String)

@Serializable
data class StudentRow(
    val id: Int,
    val fullName: String,
    val birthDate: String?,
    val dcoin: Double,
    val phone: String?,
    val avatarUrl: String?,
    val balance: Double,
    val classes: List<StudentClassRefWire>,
    val canManage: Boolean,
    val canDelete: Boolean,
)

@Serializable
data class StudentPage(val total: Int, val items: List<StudentRow>)

@Serializable
data class StudentParentAccountWire(
    val id: Int,
    val loginId: String,
    val fullName: String,
    val phone: String?,
    val hasPassword: Boolean,
    val isActive: Boolean,
)

@Serializable
data class PendingAvatarWire(val id: Int, val createdAt: String?, val previewUrl: String?)

@Serializable
data class StudentDetailWire(
    val id: Int,
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val fathersName: String,
    val birthDate: String?,
    val documentDisplay: String?,
    val welayat: String?,
    val etrap: String?,
    val address: String,
    val addressRegion: String,
    val school: String,
    val parentSurname: String,
    val parentName: String,
    val relativeness: String,
    val mobilePhone: String,
    val phone2: String,
    val homePhone: String,
    val avatarUrl: String?,
    val hasPassword: Boolean,
    val hasCustomPassword: Boolean,
    val loginId: String,
    val username: String,
    val webLoginIdentifier: String,
    val parentAccount: StudentParentAccountWire?,
    val pendingAvatarRequest: PendingAvatarWire?,
    val isDcoinEnabled: Boolean,
    val studentDcoinBalance: Double,
    val totalLifetimeEarned: Double,
)

/** The logged-in staff member, who must hold [permission]; 403 otherwise. */
private fun ApplicationCall.requireStaff(store: Store, permission: String): Account =
    requireKind(store, Kind.STAFF).also {
        if (permission !in store.permissionsOf(it)) throw ApiException(403, "FORBIDDEN", "Missing permission $permission")
    }

private fun ApplicationCall.intParam(name: String): Int =
    parameters[name]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid $name")

/** The login account of student [id], if it has one. */
fun Store.studentAccount(id: Int): Account? = accounts.firstOrNull { it.kind == Kind.STUDENT && it.studentId == id }

/** The parent account linked to student [id], if any. */
fun Store.parentAccountOf(id: Int): Account? = accounts.firstOrNull { it.kind == Kind.PARENT && id in it.childStudentIds }

fun Store.studentRow(s: Student, manage: Boolean) = StudentRow(
    id = s.id, fullName = s.fullName, birthDate = s.birthDate, dcoin = 0.0,
    phone = s.mobilePhone.ifBlank { null }, avatarUrl = s.avatarUrl, balance = 0.0, classes = emptyList(),
    canManage = manage, canDelete = manage,
)

fun Store.studentDetail(s: Student): StudentDetailWire {
    val st = students
    val account = studentAccount(s.id)
    val parent = parentAccountOf(s.id)
    val pending = avatarRequests.firstOrNull { it.studentId == s.id && it.status == "Pending" }
    val series = st.documentSeries.firstOrNull { it.id == s.documentSeriesId }?.name
    return StudentDetailWire(
        id = s.id, fullName = s.fullName, firstName = s.firstName, lastName = s.lastName, fathersName = s.fathersName,
        birthDate = s.birthDate,
        documentDisplay = listOfNotNull(series, s.documentNumber.ifBlank { null }).joinToString(" ").ifBlank { null },
        welayat = st.welayats.firstOrNull { it.id == s.welayatId }?.name,
        etrap = st.districts.firstOrNull { it.id == s.etrapId }?.name,
        address = s.addressLine1, addressRegion = s.addressRegion, school = s.school,
        parentSurname = s.parentSurname, parentName = s.parentName, relativeness = s.relativeness,
        mobilePhone = s.mobilePhone, phone2 = s.phone2, homePhone = s.homePhone, avatarUrl = s.avatarUrl,
        hasPassword = account?.password != null, hasCustomPassword = account?.password != null,
        loginId = "st_${s.id}", username = "st_${s.id}", webLoginIdentifier = "st_${s.id}",
        parentAccount = parent?.let {
            StudentParentAccountWire(it.parentId ?: 0, it.login, it.name, it.phone, it.password != null, true)
        },
        pendingAvatarRequest = pending?.let { PendingAvatarWire(it.id, null, null) },
        isDcoinEnabled = s.isDcoinEnabled, studentDcoinBalance = 0.0, totalLifetimeEarned = 0.0,
    )
}

fun Route.studentsRoutes(store: Store) {
    val data = store.students
    route("/api/admin/students") {
        get {
            val me = call.requireStaff(store, "StudentsView")
            val page = call.request.queryParameters["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = call.request.queryParameters["pageSize"]?.toIntOrNull()?.coerceIn(1, 500) ?: 50
            val q = call.request.queryParameters["search"]?.trim().orEmpty()
            val digits = q.filter(Char::isDigit)
            val found = synchronized(data) { data.students.toList() }
                .filter {
                    q.isEmpty() || it.fullName.contains(q, ignoreCase = true) || it.id.toString() == q ||
                        (digits.length >= 3 && listOf(it.mobilePhone, it.phone2, it.homePhone).any { p -> p.filter(Char::isDigit).contains(digits) })
                }
                .sortedBy { it.fullName.lowercase() }
            val manage = "StudentsManage" in store.permissionsOf(me)
            call.respond(StudentPage(found.size, found.drop((page - 1) * size).take(size).map { store.studentRow(it, manage) }))
        }
        get("/{id}") {
            call.requireStaff(store, "StudentsView")
            call.respond(store.studentDetail(data.requireStudent(call.intParam("id"))))
        }
    }
}
