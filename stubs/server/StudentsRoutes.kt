// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/students/* (staff side of the students), answered from StudentsData and Store.accounts.
package standin

import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeFormatter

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
    val contractStatus: String,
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
    val dcoinHistory: List<StudentDcoinRow>,
)

@Serializable
data class StudentDcoinRow(
    val id: Int, val date: String, val type: String, val typeText: String, val amount: Double,
    val reason: String?, val teacherName: String?, val className: String?, val balanceAfter: String,
)

@Serializable
data class StudentClassRow(
    val id: Int, val classStudentId: Int, val name: String, val subject: String?, val category: String?,
    val studentsCount: Int, val agreementNumber: String?, val startDate: String?, val endDate: String?, val isActive: Boolean,
)

@Serializable
data class StudentClassesWire(val studentName: String, val fullName: String, val avatarUrl: String?, val classes: List<StudentClassRow>)

@Serializable
data class StudentEditWire(
    val id: Int, val firstName: String, val lastName: String, val fathersName: String, val birthDate: String,
    val documentSeriesId: Int?, val documentNumber: String, val avatarUrl: String, val parentSurname: String,
    val parentName: String, val relativeness: String, val mobilePhone: String, val phone2: String, val homePhone: String,
    val welayatId: Int?, val etrapId: Int?, val addressLine1: String, val addressRegion: String, val school: String,
)

@Serializable
data class FormReferencesWire(val documentSeries: List<NamedRef>, val relatives: List<NamedRef>, val welayats: List<NamedRef>)

@Serializable
data class ParentSearchWire(
    val id: Int, val value: String, val label: String, val parentSurname: String, val parentName: String,
    val relativeness: String, val mobilePhone: String, val phone2: String, val homePhone: String, val address: String,
    val addressRegion: String, val welayatId: Int?, val etrapId: Int?, val etrap: String,
)

@Serializable
data class EnrollBody(val classId: Int, val startDate: String? = null, val endDate: String? = null)

@Serializable
data class PasswordResetBody(val newPassword: String? = null, val generateRandom: Boolean = true, val sendSms: Boolean = true)

@Serializable
data class PasswordResetAnswer(
    val success: Boolean, val loginId: String, val generatedPassword: String?, val smsSent: Boolean,
    val sentToPhone: String?, val smsWarning: String?, val message: String,
)

@Serializable
data class BulkPasswordBody(val classId: Int? = null, val stageId: Int? = null, val studentIds: List<Int>? = null, val onlyWithoutPassword: Boolean = true)

@Serializable
data class BulkPasswordAnswer(
    val success: Boolean, val processedCount: Int, val smsQueuedCount: Int, val skippedAlreadyHasPassword: Int,
    val skippedNoPhone: Int, val message: String,
)

@Serializable
data class AvatarRow(
    val id: Int, val studentId: Int, val studentName: String, val mobilePhone: String?, val currentAvatarUrl: String?,
    val pendingPreviewUrl: String?, val status: String, val rejectionReason: String?, val createdAt: String?,
    val reviewedAt: String?, val reviewedByName: String?,
)

@Serializable
data class AvatarPage(val pendingCount: Int, val allCount: Int, val items: List<AvatarRow>)

@Serializable
data class ReasonBody(val reason: String = "")

@Serializable
data class VendingCardWire(
    val studentId: Int, val hasCard: Boolean, val cardToken: String?, val failedPinAttempts: Int,
    val isLocked: Boolean, val lockedUntil: String?, val issuedAt: String?,
)

@Serializable
data class IssuedCardWire(val cardToken: String, val pin: String, val issuedAt: String)

@Serializable
data class PinBody(val pin: String)

@Serializable
data class StopRow(
    val id: Int, val studentId: Int, val studentName: String?, val birthDate: String?, val mobilePhone: String?,
    val phone2: String?, val parentName: String?, val reason: String?, val isActive: Boolean, val createdAt: String?, val createdBy: String?,
)

@Serializable
data class StopBody(val studentId: Int, val reason: String? = null, val isActive: Boolean? = null)

@Serializable
data class StopMatchWire(val id: Int, val studentId: Int, val studentName: String, val reason: String?, val createdAt: String, val sameStudent: Boolean)

@Serializable
data class WaitingRow(
    val id: Int, val studentId: Int?, val fullName: String?, val phone: String?, val age: Int?, val subjectId: Int?,
    val subjectName: String?, val shiftId: Int?, val shiftName: String?, val branchId: Int?, val branchName: String?,
    val weekDays: String?, val note: String?, val createdAt: String, val waitingDays: Int, val stopListed: Boolean,
)

@Serializable
data class WaitingBody(
    val studentId: Int? = null, val fullName: String? = null, val phone: String? = null, val subjectId: Int? = null,
    val shiftId: Int? = null, val branchId: Int? = null, val weekDays: String? = null, val note: String? = null,
)

@Serializable
data class WaitingSubjectWire(val id: Int, val name: String, val group: String?)

@Serializable
data class WaitingLookupsWire(val subjects: List<WaitingSubjectWire>, val shifts: List<NamedRef>, val branches: List<NamedRef>)

@Serializable
data class CandidateClassWire(
    val id: Int, val name: String, val subjectName: String?, val stageName: String?, val shiftName: String?, val classDays: String,
    val studentCount: Int, val maxStudents: Int, val startDate: String, val matchesShift: Boolean, val matchesBranch: Boolean, val matchesDays: Boolean,
)

@Serializable
data class TransferBody(val classId: Int)

@Serializable
data class ParentAppWire(val version: String?, val lastSeen: String, val notifications: Boolean, val receives: Boolean)

@Serializable
data class ParentChildWire(val id: Int, val studentId: String, val fullName: String, val mobilePhone: String?, val isManualLink: Boolean)

@Serializable
data class ParentRow(
    val id: Int, val loginId: String, val fullName: String, val phone: String?, val phoneKey: String?, val hasPassword: Boolean,
    val isActive: Boolean, val createdAt: String?, val app: ParentAppWire?, val childrenCount: Int, val children: List<ParentChildWire>,
)

@Serializable
data class ParentPage(val totalCount: Int, val page: Int, val pageSize: Int, val items: List<ParentRow>)

@Serializable
data class ParentSaveBody(
    val phone: String, val fullName: String? = null, val studentIds: List<Int>? = null, val generateRandom: Boolean = true,
    val newPassword: String? = null, val sendSms: Boolean = true,
)

@Serializable
data class ParentSaveAnswer(
    val success: Boolean, val id: Int, val loginId: String, val fullName: String, val phone: String?, val generatedPassword: String?,
    val smsSent: Boolean, val sentToPhone: String?, val smsWarning: String?, val childrenCount: Int, val message: String,
)

@Serializable
data class ToggleBody(val isActive: Boolean)

@Serializable
data class ToggleAnswer(val success: Boolean, val id: Int, val isActive: Boolean)

@Serializable
data class LinkBody(val studentId: Int, val exclude: Boolean = false)

@Serializable
data class StageIdsBody(val stageIds: List<Int> = emptyList())

@Serializable
data class StageRefWire(val id: Int, val name: String)

@Serializable
data class CurrentNextStageWire(val id: Int, val name: String, val role: String, val startDate: String?, val endDate: String?, val studentCount: Int)

@Serializable
data class CurrentNextStagesWire(val stages: List<CurrentNextStageWire>)

@Serializable
data class BulkCreateAnswer(
    val success: Boolean, val createdCount: Int, val existingCount: Int, val skippedNoPhone: Int, val studentCount: Int,
    val stages: List<StageRefWire>, val message: String,
)

@Serializable
data class TransferAnswer(val success: Boolean, val classId: Int, val className: String)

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

/** ACTIVE while a class enrolment is current, EXPIRED when all have ended or were quit, NONE without any. */
fun Store.contractStatus(studentId: Int): String {
    val mine = classes.enrolments.filter { it.studentId == studentId }
    val today = LocalDate.now().toString()
    return when {
        mine.isEmpty() -> "NONE"
        mine.any { !it.quit && (it.endDate ?: "9999") >= today } -> "ACTIVE"
        else -> "EXPIRED"
    }
}

fun Store.studentRow(s: Student, manage: Boolean) = StudentRow(
    id = s.id, fullName = s.fullName, birthDate = s.birthDate, dcoin = dcoin.studentBalance(s.id),
    phone = s.mobilePhone.ifBlank { null }, avatarUrl = s.avatarUrl, balance = 0.0,
    classes = classes.classesOf(s.id).map { StudentClassRefWire(it.id, it.name) },
    canManage = manage, canDelete = manage, contractStatus = contractStatus(s.id),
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
            StudentParentAccountWire(it.parentId ?: 0, it.login, it.name, it.phone, it.password != null, it.isActive)
        },
        pendingAvatarRequest = pending?.let { PendingAvatarWire(it.id, it.createdAt, it.previewUrl) },
        isDcoinEnabled = s.isDcoinEnabled, studentDcoinBalance = dcoin.studentBalance(s.id),
        totalLifetimeEarned = dcoin.studentHistory(s.id).sumOf { (e, _) -> dcoin.studentDelta(e).coerceAtLeast(0.0) },
        dcoinHistory = dcoin.studentHistory(s.id).reversed().map { (e, after) ->
            val delta = dcoin.studentDelta(e)
            StudentDcoinRow(e.id.toInt(), e.at.take(10), if (delta >= 0) "Award" else "Revoke", e.type, kotlin.math.abs(delta),
                e.reason, dcoin.teacherName(e.teacherId), e.className, DcoinData.fmt(after))
        },
    )
}

private val cardRandom = SecureRandom()

/** The student's login account, made (without a password) when the student has none yet. */
private fun Store.ensureStudentAccount(s: Student): Account = studentAccount(s.id) ?: Account(
    id = "st_${s.id}", kind = Kind.STUDENT, login = "st_${s.id}", name = s.fullName,
    phone = s.mobilePhone.ifBlank { null }, roles = listOf("Student"), studentId = s.id, createdAt = StudentsData.now(),
).also { accounts += it }

/** Sets a typed or random password on [a], at least 6 characters, and answers what was done. */
fun Store.resetPassword(a: Account, body: PasswordResetBody): PasswordResetAnswer {
    val typed = body.newPassword?.trim()?.takeIf { !body.generateRandom }
    if (!body.generateRandom && (typed == null || typed.length < 6))
        throw ApiException(400, "PASSWORD_TOO_SHORT", "New password must be at least 6 characters")
    val pw = setPassword(a, typed, body.sendSms)
    val sent = body.sendSms && a.phone != null
    return PasswordResetAnswer(true, a.login, pw.takeIf { body.generateRandom }, sent, a.phone.takeIf { sent },
        "No phone number: the SMS was not sent".takeIf { body.sendSms && !sent }, "Password changed for ${a.login}")
}

/** Matches of the stop list: the same student, or an active entry whose student has the same name or phone. */
fun Store.stopMatches(studentId: Int?, lastName: String?, firstName: String?, phone: String?): List<StopMatchWire> {
    val key = phone?.let(Store::phoneKey)
    return synchronized(students) { students.stopList.toList() }.filter { it.isActive }.mapNotNull { e ->
        val s = students.student(e.studentId) ?: return@mapNotNull null
        val same = studentId != null && e.studentId == studentId
        val byName = !lastName.isNullOrBlank() && s.lastName.equals(lastName.trim(), true) &&
            (firstName.isNullOrBlank() || s.firstName.equals(firstName.trim(), true))
        val byPhone = key != null && listOf(s.mobilePhone, s.phone2, s.homePhone).any { Store.phoneKey(it) == key }
        if (same || byName || byPhone) StopMatchWire(e.id, e.studentId, s.fullName, e.reason, e.createdAt, same) else null
    }
}

private fun Store.stopRow(e: StopEntry): StopRow {
    val s = students.student(e.studentId)
    return StopRow(e.id, e.studentId, s?.fullName, s?.birthDate, s?.mobilePhone, s?.phone2?.ifBlank { null },
        s?.let { "${it.parentSurname} ${it.parentName}".trim() }, e.reason, e.isActive, e.createdAt, e.createdBy)
}

private fun Store.waitingRow(w: WaitingEntry): WaitingRow {
    val s = w.studentId?.let { students.student(it) }
    val days = java.time.Duration.between(java.time.Instant.parse(w.createdAt), java.time.Instant.now()).toDays().toInt()
    val age = s?.birthDate?.let { runCatching { java.time.Period.between(LocalDate.parse(it), LocalDate.now()).years }.getOrNull() } ?: w.age
    return WaitingRow(w.id, w.studentId, s?.fullName ?: w.fullName, s?.mobilePhone ?: w.phone, age,
        w.subjectId, w.subjectId?.let { references.subjects.find(it)?.name }, w.shiftId, w.shiftId?.let { references.shifts.find(it)?.name },
        w.branchId, w.branchId?.let { references.branches.find(it)?.name }, w.weekDays, w.note, w.createdAt, days,
        w.studentId != null && stopMatches(w.studentId, null, null, null).isNotEmpty())
}

/** A class's days as week-day numbers (Monday = 1). */
private fun classDayNumbers(days: String): Set<Int> = when (days) {
    "odd" -> setOf(1, 3, 5)
    "even" -> setOf(2, 4, 6)
    else -> (1..7).toSet()
}

private fun Store.avatarRow(a: AvatarRequest): AvatarRow {
    val s = students.student(a.studentId)
    return AvatarRow(a.id, a.studentId, s?.fullName ?: "#${a.studentId}", s?.mobilePhone, s?.avatarUrl,
        a.previewUrl.takeIf { a.status == "Pending" }, a.status, a.rejectionReason, a.createdAt, a.reviewedAt, a.reviewedBy)
}

private fun Store.avatarRequest(id: Int): AvatarRequest = avatarRequests.firstOrNull { it.id == id }
    ?: throw ApiException(404, "NOT_FOUND", "Photo request $id not found")

private fun Store.pendingAvatar(id: Int): AvatarRequest = avatarRequest(id).also {
    if (it.status != "Pending") throw ApiException(409, "ALREADY_REVIEWED", "This photo request was already reviewed")
}

/** Applies the multipart form of a student create or update to [s]. */
private suspend fun ApplicationCall.readStudentForm(s: Student) {
    receiveMultipart().forEachPart { part ->
        if (part is PartData.FormItem) {
            val v = part.value
            when (part.name) {
                "lastName" -> s.lastName = v.trim()
                "firstName" -> s.firstName = v.trim()
                "fathersName" -> s.fathersName = v
                // Kept as an ISO day, as the seed's; the form sends day.month.year.
                "birthDate" -> s.birthDate = v.ifBlank { null }?.let { d ->
                    (runCatching { LocalDate.parse(d, DateTimeFormatter.ofPattern("dd.MM.yyyy")) }.getOrNull() ?: runCatching { LocalDate.parse(d) }.getOrNull()
                        ?: throw ApiException(400, "BAD_DATE", "Doglan senesi nädogry: $d")).toString()
                }
                "documentSeriesId" -> s.documentSeriesId = v.toIntOrNull()
                "documentNumber" -> s.documentNumber = v
                "parentSurname" -> s.parentSurname = v
                "parentName" -> s.parentName = v
                "relativeness" -> s.relativeness = v
                "mobilePhone" -> s.mobilePhone = v
                "phone2" -> s.phone2 = v
                "homePhone" -> s.homePhone = v
                "welayatId" -> s.welayatId = v.toIntOrNull()
                "etrapId" -> s.etrapId = v.toIntOrNull()
                "addressLine1" -> s.addressLine1 = v
                "addressRegion" -> s.addressRegion = v
                "school" -> s.school = v
            }
        } else if (part is PartData.FileItem && part.name == "avatarImage") {
            s.avatarUrl = "/uploads/avatars/${s.id}-${System.currentTimeMillis()}-${part.originalFileName ?: "photo.jpg"}"
        }
        part.dispose()
    }
    if (s.lastName.isBlank() || s.firstName.isBlank()) throw ApiException(400, "VALIDATION", "First and last name are required")
}

/** The parent account with staff id [id] (its parentId), or 404. */
private fun Store.parentAccount(id: Int): Account =
    accounts.firstOrNull { it.kind == Kind.PARENT && it.parentId == id } ?: throw ApiException(404, "NOT_FOUND", "Parent $id not found")

private fun Store.parentRow(a: Account): ParentRow {
    val device = parentDevices.values.filter { it.accountId == a.id }.maxByOrNull { it.lastSeen }
    val key = a.phone?.let(Store::phoneKey)
    val kids = a.childStudentIds.mapNotNull { students.student(it) }.map { s ->
        ParentChildWire(s.id, "st_${s.id}", s.fullName, s.mobilePhone.ifBlank { null }, Store.phoneKey(s.mobilePhone) != key)
    }
    return ParentRow(a.parentId ?: 0, a.login, a.name, a.phone, key, a.password != null, a.isActive, a.createdAt,
        device?.let { ParentAppWire(it.appVersion, it.lastSeen.toString(), it.notificationsEnabled, it.notificationsEnabled && a.isActive) },
        kids.size, kids)
}

/** The parent account of [phone], made (without a password) when there is none; the Boolean says it was made. */
private fun Store.parentByPhone(phone: String, name: String?): Pair<Account, Boolean> {
    val key = Store.phoneKey(phone) ?: throw ApiException(400, "INVALID_PHONE", "Invalid phone number")
    accounts.firstOrNull { it.kind == Kind.PARENT && it.phone?.let(Store::phoneKey) == key }?.let { return it to false }
    val id = (accounts.mapNotNull { it.parentId }.maxOrNull() ?: 0) + 1
    return Account("pr_$id", Kind.PARENT, "pr_$id", null, name?.ifBlank { null } ?: "+993$key", phone, listOf("Parent"),
        parentId = id, createdAt = StudentsData.now()).also { accounts += it } to true
}

/** Students in the classes of [stageId] they have not quit. */
private fun Store.studentsOfStage(stageId: Int): List<Int> =
    classes.classes.filter { it.stageId == stageId }.flatMap { classes.activeIn(it.id) }.map { it.studentId }.distinct()

fun Route.studentsRoutes(store: Store) {
    route("/api/admin/parents") {
        get {
            call.requireStaff(store, "StudentsView")
            val p = call.request.queryParameters
            val page = p["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = p["pageSize"]?.toIntOrNull()?.coerceIn(1, 500) ?: 50
            val q = p["search"]?.trim().orEmpty()
            val found = store.accounts.filter { it.kind == Kind.PARENT }
                .filter { q.isEmpty() || it.name.contains(q, true) || it.login.contains(q, true) || it.phone.orEmpty().contains(q) }
                .sortedBy { it.parentId }
            call.respond(ParentPage(found.size, page, size, found.drop((page - 1) * size).take(size).map { store.parentRow(it) }))
        }
        post {
            call.requireStaff(store, "StudentsManage")
            val b = call.receive<ParentSaveBody>()
            val (a, made) = synchronized(store) { store.parentByPhone(b.phone, b.fullName) }
            b.studentIds?.let { ids -> ids.forEach(store.students::requireStudent); a.childStudentIds = (a.childStudentIds + ids).distinct() }
            val reset = if (made || !b.generateRandom || b.newPassword != null)
                store.resetPassword(a, PasswordResetBody(b.newPassword, b.generateRandom, b.sendSms)) else null
            call.respond(ParentSaveAnswer(true, a.parentId ?: 0, a.login, a.name, a.phone, reset?.generatedPassword, reset?.smsSent == true,
                reset?.sentToPhone, reset?.smsWarning, a.childStudentIds.size, if (made) "Parent account created" else "Parent account updated"))
        }
        get("/current-next-stages") {
            call.requireStaff(store, "StudentsManage")
            val stages = store.references.stages.all.sortedBy { it.startDate }
            val current = stages.firstOrNull { it.isCurrent }
            val next = current?.let { c -> stages.firstOrNull { it.startDate > c.startDate && it.kind == c.kind } }
            call.respond(CurrentNextStagesWire(listOfNotNull(current?.let { it to "current" }, next?.let { it to "next" }).map { (s, role) ->
                CurrentNextStageWire(s.id, s.name, role, s.startDate, s.endDate, store.studentsOfStage(s.id).size)
            }))
        }
        post("/bulk-create") {
            call.requireStaff(store, "StudentsManage")
            val ids = call.receive<StageIdsBody>().stageIds
            val kids = ids.flatMap { store.studentsOfStage(it) }.distinct().mapNotNull { store.students.student(it) }
            var created = 0; var existing = 0; var noPhone = 0
            synchronized(store) {
                for (s in kids) {
                    if (Store.phoneKey(s.mobilePhone) == null) { noPhone++; continue }
                    val (a, made) = store.parentByPhone(s.mobilePhone, "${s.parentSurname} ${s.parentName}".trim())
                    if (made) created++ else if (s.id !in a.childStudentIds) existing++
                    a.childStudentIds = (a.childStudentIds + s.id).distinct()
                }
            }
            call.respond(BulkCreateAnswer(true, created, existing, noPhone, kids.size,
                ids.mapNotNull { store.references.stages.find(it) }.map { StageRefWire(it.id, it.name) }, "$created parent account(s) created"))
        }
        post("/bulk-password-sms") {
            call.requireStaff(store, "StudentsManage")
            val b = call.receive<BulkPasswordBody>()
            val kids = b.classId?.let { c -> store.classes.activeIn(c).map { it.studentId } } ?: b.stageId?.let { store.studentsOfStage(it) }
                ?: throw ApiException(400, "BAD_REQUEST", "Choose a stage or a class")
            val parents = store.accounts.filter { p -> p.kind == Kind.PARENT && p.isActive && p.childStudentIds.any { it in kids } }
            var sent = 0; var had = 0; var noPhone = 0
            for (a in parents) when {
                b.onlyWithoutPassword && a.password != null -> had++
                a.phone == null -> noPhone++
                else -> { store.setPassword(a, null, true); sent++ }
            }
            call.respond(BulkPasswordAnswer(true, sent, sent, had, noPhone, "$sent SMS queued"))
        }
        route("/{parentId}") {
            post("/reset-password") {
                call.requireStaff(store, "StudentsManage")
                call.respond(store.resetPassword(store.parentAccount(call.intParam("parentId")), call.receive<PasswordResetBody>()))
            }
            post("/toggle-active") {
                call.requireStaff(store, "StudentsManage")
                val a = store.parentAccount(call.intParam("parentId"))
                a.isActive = call.receive<ToggleBody>().isActive
                call.respond(ToggleAnswer(true, a.parentId ?: 0, a.isActive))
            }
            post("/links") {
                call.requireStaff(store, "StudentsManage")
                val a = store.parentAccount(call.intParam("parentId"))
                val b = call.receive<LinkBody>()
                store.students.requireStudent(b.studentId)
                a.childStudentIds = if (b.exclude) a.childStudentIds - b.studentId else (a.childStudentIds + b.studentId).distinct()
                call.respond(ApiMessage(true, if (b.exclude) "Child unlinked" else "Child linked"))
            }
            delete("/links/{studentId}") {
                call.requireStaff(store, "StudentsManage")
                val a = store.parentAccount(call.intParam("parentId"))
                val sid = call.intParam("studentId")
                if (sid !in a.childStudentIds) throw ApiException(404, "NOT_LINKED", "The student is not linked to this parent")
                a.childStudentIds = a.childStudentIds - sid
                call.respond(ApiMessage(true, "Child unlinked"))
            }
        }
    }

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
        post {
            call.requireStaff(store, "StudentsManage")
            val s = synchronized(data) { Student(data.nextId(data.students) { it.id }, "", "", createdAt = StudentsData.now()) }
            call.readStudentForm(s)
            synchronized(data) { data.students += s }
            call.respond(ApiMessage(true, "Student created", s.id))
        }
        get("/form-references") {
            call.requireStaff(store, "StudentsView")
            call.respond(FormReferencesWire(data.documentSeries, store.references.relatives.all.map { NamedRef(it.id, it.name) }, data.welayats))
        }
        get("/districts") {
            call.requireStaff(store, "StudentsView")
            val w = call.request.queryParameters["welayatId"]?.toIntOrNull()
            call.respond(data.districts.filter { it.welayatId == w }.map { NamedRef(it.id, it.name) })
        }
        get("/parents-search") {
            call.requireStaff(store, "StudentsView")
            val q = call.request.queryParameters["query"]?.trim().orEmpty()
            // One row per family (surname, name and phone), from the students who carry it.
            val families = synchronized(data) { data.students.toList() }
                .filter { q.length >= 2 && ("${it.parentSurname} ${it.parentName}".contains(q, true) || it.mobilePhone.contains(q)) }
                .distinctBy { Triple(it.parentSurname, it.parentName, it.mobilePhone) }
            call.respond(families.map { s ->
                ParentSearchWire(s.id, s.parentSurname, "${s.parentSurname} ${s.parentName} · ${s.mobilePhone}", s.parentSurname, s.parentName,
                    s.relativeness, s.mobilePhone, s.phone2, s.homePhone, s.addressLine1, s.addressRegion, s.welayatId, s.etrapId,
                    data.districts.firstOrNull { it.id == s.etrapId }?.name.orEmpty())
            })
        }
        post("/bulk-password-sms") {
            call.requireStaff(store, "StudentsManage")
            val b = call.receive<BulkPasswordBody>()
            val ids = b.studentIds ?: b.classId?.let { c -> store.classes.activeIn(c).map { it.studentId } }
                ?: b.stageId?.let { st -> store.classes.classes.filter { it.stageId == st }.flatMap { c -> store.classes.activeIn(c.id) }.map { it.studentId } }
                ?: throw ApiException(400, "BAD_REQUEST", "Choose a stage or a class")
            var sent = 0; var had = 0; var noPhone = 0
            for (s in ids.distinct().mapNotNull { data.student(it) }) {
                val a = store.ensureStudentAccount(s)
                when {
                    b.onlyWithoutPassword && a.password != null -> had++
                    a.phone == null -> noPhone++
                    else -> { store.setPassword(a, null, true); sent++ }
                }
            }
            call.respond(BulkPasswordAnswer(true, sent, sent, had, noPhone, "$sent SMS queued"))
        }
        get("/avatar-requests") {
            call.requireStaff(store, "StudentsManage")
            val all = call.request.queryParameters["includeAll"]?.toBoolean() ?: false
            val rows = store.avatarRequests.sortedByDescending { it.createdAt }
            call.respond(AvatarPage(rows.count { it.status == "Pending" }, rows.size,
                rows.filter { all || it.status == "Pending" }.map { store.avatarRow(it) }))
        }
        post("/avatar-requests/{id}/approve") {
            val me = call.requireStaff(store, "StudentsManage")
            synchronized(data) {
                val a = store.pendingAvatar(call.intParam("id"))
                a.status = "Approved"; a.reviewedAt = StudentsData.now(); a.reviewedBy = me.name
                data.student(a.studentId)?.avatarUrl = a.previewUrl
            }
            call.respond(ApiMessage(true, "Photo approved"))
        }
        post("/avatar-requests/{id}/reject") {
            val me = call.requireStaff(store, "StudentsManage")
            val reason = call.receive<ReasonBody>().reason.trim()
            synchronized(data) {
                val a = store.pendingAvatar(call.intParam("id"))
                a.status = "Rejected"; a.rejectionReason = reason.ifBlank { null }; a.reviewedAt = StudentsData.now(); a.reviewedBy = me.name
            }
            call.respond(ApiMessage(true, "Photo rejected"))
        }
        route("/{id}") {
            get {
                call.requireStaff(store, "StudentsView")
                call.respond(store.studentDetail(data.requireStudent(call.intParam("id"))))
            }
            put {
                call.requireStaff(store, "StudentsManage")
                val s = data.requireStudent(call.intParam("id"))
                val edited = s.copy()
                call.readStudentForm(edited)
                synchronized(data) { data.students[data.students.indexOf(s)] = edited }
                store.studentAccount(s.id)?.let { a -> store.accounts[store.accounts.indexOf(a)] = a.copy(name = edited.fullName) }
                call.respond(ApiMessage(true, "Student saved", s.id))
            }
            delete {
                call.requireStaff(store, "StudentsManage")
                val s = data.requireStudent(call.intParam("id"))
                synchronized(store.classes) { store.classes.enrolments.removeAll { it.studentId == s.id } }
                synchronized(data) {
                    data.students.remove(s)
                    data.stopList.removeAll { it.studentId == s.id }
                    data.waitingList.removeAll { it.studentId == s.id }
                    data.vendingCards.removeAll { it.studentId == s.id }
                }
                store.studentAccount(s.id)?.let { store.accounts.remove(it) }
                call.respond(ApiMessage(true, "Student deleted"))
            }
            get("/edit") {
                call.requireStaff(store, "StudentsManage")
                val s = data.requireStudent(call.intParam("id"))
                call.respond(StudentEditWire(s.id, s.firstName, s.lastName, s.fathersName, s.birthDate.orEmpty(), s.documentSeriesId,
                    s.documentNumber, s.avatarUrl.orEmpty(), s.parentSurname, s.parentName, s.relativeness, s.mobilePhone, s.phone2,
                    s.homePhone, s.welayatId, s.etrapId, s.addressLine1, s.addressRegion, s.school))
            }
            get("/classes") {
                call.requireStaff(store, "StudentsView")
                val s = data.requireStudent(call.intParam("id"))
                val rows = store.classes.enrolments.filter { it.studentId == s.id }.mapNotNull { e ->
                    val c = store.classes.classes.firstOrNull { it.id == e.classId } ?: return@mapNotNull null
                    StudentClassRow(c.id, e.id, c.name, c.subjectId?.let { store.references.subjects.find(it)?.name },
                        c.categoryId?.let { store.references.categories.find(it)?.name }, store.classes.activeIn(c.id).size,
                        e.agreementNo, e.startDate, e.endDate, !e.quit)
                }
                call.respond(StudentClassesWire(s.fullName, s.fullName, s.avatarUrl, rows))
            }
            post("/enroll") {
                call.requireStaff(store, "ClassesManage")
                val s = data.requireStudent(call.intParam("id"))
                val b = call.receive<EnrollBody>()
                val c = store.classes.klass(b.classId)
                synchronized(store.classes) {
                    if (store.classes.activeIn(c.id).any { it.studentId == s.id })
                        throw ApiException(409, "ALREADY_IN_CLASS", "${s.fullName} is already in ${c.name}")
                    if (store.classes.activeIn(c.id).size >= c.maxStudents) throw ApiException(400, "CLASS_FULL", "The class is full (${c.maxStudents})")
                    store.classes.enrolments += Enrolment(store.classes.nextId(), c.id, s.id, b.startDate ?: c.startDate, b.endDate ?: c.endDate,
                        agreementNo = "A-${s.id}-${c.id}")
                }
                call.respond(ApiMessage(true, "Enrolled in ${c.name}"))
            }
            post("/reset-password") {
                call.requireStaff(store, "StudentsManage")
                val s = data.requireStudent(call.intParam("id"))
                call.respond(store.resetPassword(store.ensureStudentAccount(s), call.receive<PasswordResetBody>()))
            }
            route("/vending-card") {
                fun card(id: Int) = data.vendingCards.firstOrNull { it.studentId == id }
                get {
                    call.requireStaff(store, "StudentsView")
                    val s = data.requireStudent(call.intParam("id"))
                    val c = card(s.id)
                    val locked = c?.lockedUntil?.let { it > StudentsData.now() } == true
                    call.respond(VendingCardWire(s.id, c != null, c?.cardToken, c?.failedPinAttempts ?: 0, locked, c?.lockedUntil.takeIf { locked }, c?.issuedAt))
                }
                post("/issue") {
                    call.requireStaff(store, "StudentsManage")
                    val s = data.requireStudent(call.intParam("id"))
                    val token = "VC-${s.id}-" + (1..6).map { "0123456789ABCDEF"[cardRandom.nextInt(16)] }.joinToString("")
                    val pin = (1..4).map { cardRandom.nextInt(10) }.joinToString("")
                    val now = StudentsData.now()
                    synchronized(data) {
                        data.vendingCards.removeAll { it.studentId == s.id }
                        data.vendingCards += VendingCard(s.id, token, pin, issuedAt = now)
                    }
                    call.respond(IssuedCardWire(token, pin, now))
                }
                post("/unlock") {
                    call.requireStaff(store, "StudentsManage")
                    val c = card(call.intParam("id")) ?: throw ApiException(404, "NO_CARD", "The student has no vending card")
                    c.failedPinAttempts = 0; c.lockedUntil = null
                    call.respond(ApiMessage(true, "Card unlocked"))
                }
                post("/reset-pin") {
                    call.requireStaff(store, "StudentsManage")
                    val c = card(call.intParam("id")) ?: throw ApiException(404, "NO_CARD", "The student has no vending card")
                    val pin = call.receive<PinBody>().pin
                    if (pin.length != 4 || !pin.all(Char::isDigit)) throw ApiException(400, "INVALID_PIN", "The PIN must be 4 digits")
                    c.pin = pin; c.failedPinAttempts = 0; c.lockedUntil = null
                    call.respond(ApiMessage(true, "PIN changed"))
                }
            }
        }
    }

    route("/api/admin/stop-list") {
        get {
            call.requireStaff(store, "StudentsView")
            val all = call.request.queryParameters["includeInactive"]?.toBoolean() ?: false
            call.respond(synchronized(data) { data.stopList.toList() }.filter { all || it.isActive }
                .sortedByDescending { it.createdAt }.map { store.stopRow(it) })
        }
        get("/check") {
            call.requireStaff(store, "StudentsView")
            val p = call.request.queryParameters
            call.respond(store.stopMatches(p["studentId"]?.toIntOrNull(), p["lastName"], p["firstName"], p["phone"]))
        }
        post {
            val me = call.requireStaff(store, "StudentsManage")
            val b = call.receive<StopBody>()
            data.requireStudent(b.studentId)
            val e = synchronized(data) {
                if (data.stopList.any { it.studentId == b.studentId && it.isActive })
                    throw ApiException(409, "ALREADY_LISTED", "The student is already on the stop list")
                StopEntry(data.nextId(data.stopList) { it.id }, b.studentId, b.reason?.trim(), true, StudentsData.now(), me.name).also { data.stopList += it }
            }
            call.respond(ApiMessage(true, "Added to the stop list", e.id))
        }
        put("/{id}") {
            call.requireStaff(store, "StudentsManage")
            val b = call.receive<StopBody>()
            val e = data.stopList.firstOrNull { it.id == call.intParam("id") } ?: throw ApiException(404, "NOT_FOUND", "Entry not found")
            e.reason = b.reason?.trim()
            b.isActive?.let { e.isActive = it }
            call.respond(ApiMessage(true, "Saved", e.id))
        }
        delete("/{id}") {
            call.requireStaff(store, "StudentsManage")
            val id = call.intParam("id")
            if (!synchronized(data) { data.stopList.removeAll { it.id == id } }) throw ApiException(404, "NOT_FOUND", "Entry not found")
            call.respond(ApiMessage(true, "Deleted"))
        }
    }

    route("/api/admin/waiting-list") {
        get {
            call.requireStaff(store, "StudentsView")
            val p = call.request.queryParameters
            val subject = p["subjectId"]?.toIntOrNull(); val shift = p["shiftId"]?.toIntOrNull(); val branch = p["branchId"]?.toIntOrNull()
            call.respond(synchronized(data) { data.waitingList.toList() }
                .filter { (subject == null || it.subjectId == subject) && (shift == null || it.shiftId == shift) && (branch == null || it.branchId == branch) }
                .sortedBy { it.createdAt }.map { store.waitingRow(it) })
        }
        get("/lookups") {
            call.requireStaff(store, "StudentsView")
            val refs = store.references
            call.respond(WaitingLookupsWire(
                refs.subjects.all.filter { !it.disabled }.map { WaitingSubjectWire(it.id, it.name, it.subCategoryName ?: refs.categories.find(it.subCategoryId)?.name) },
                refs.shifts.all.filter { !it.disabled }.map { NamedRef(it.id, it.name) },
                refs.branches.all.map { NamedRef(it.id, it.name, it.code) },
            ))
        }
        fun WaitingEntry.apply(b: WaitingBody) {
            if (b.studentId == null && b.fullName.isNullOrBlank()) throw ApiException(400, "VALIDATION", "Choose a student or write a name")
            b.studentId?.let(data::requireStudent)
            studentId = b.studentId; fullName = b.fullName?.trim().takeIf { b.studentId == null }; phone = b.phone?.trim()?.ifBlank { null }
            subjectId = b.subjectId; shiftId = b.shiftId; branchId = b.branchId; weekDays = b.weekDays; note = b.note?.ifBlank { null }
        }
        post {
            call.requireStaff(store, "StudentsManage")
            val b = call.receive<WaitingBody>()
            val e = synchronized(data) { WaitingEntry(data.nextId(data.waitingList) { it.id }, createdAt = StudentsData.now()).also { it.apply(b); data.waitingList += it } }
            call.respond(ApiMessage(true, "Added to the waiting list", e.id))
        }
        route("/{id}") {
            fun entry(id: Int) = data.waitingList.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Entry not found")
            put {
                call.requireStaff(store, "StudentsManage")
                val b = call.receive<WaitingBody>()
                entry(call.intParam("id")).apply(b)
                call.respond(ApiMessage(true, "Saved"))
            }
            delete {
                call.requireStaff(store, "StudentsManage")
                val e = entry(call.intParam("id"))
                synchronized(data) { data.waitingList.remove(e) }
                call.respond(ApiMessage(true, "Deleted"))
            }
            get("/classes") {
                call.requireStaff(store, "StudentsView")
                val e = entry(call.intParam("id"))
                val days = e.weekDays.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
                val fits = store.classes.classes.filter { e.subjectId == null || it.subjectId == e.subjectId }
                call.respond(fits.map { c ->
                    CandidateClassWire(c.id, c.name, c.subjectId?.let { store.references.subjects.find(it)?.name },
                        c.stageId?.let { store.references.stages.find(it)?.name }, c.shiftId?.let { store.references.shifts.find(it)?.name },
                        c.classDays, store.classes.activeIn(c.id).size, c.maxStudents, c.startDate,
                        e.shiftId != null && c.shiftId == e.shiftId, e.branchId != null && c.branchId == e.branchId,
                        days.isNotEmpty() && classDayNumbers(c.classDays).containsAll(days))
                }.sortedByDescending { listOf(it.matchesShift, it.matchesBranch, it.matchesDays).count { m -> m } })
            }
            post("/transfer") {
                call.requireStaff(store, "ClassesManage")
                val e = entry(call.intParam("id"))
                val c = store.classes.klass(call.receive<TransferBody>().classId)
                synchronized(data) {
                    // Someone without a student card gets one, made from the entry.
                    val sid = e.studentId ?: run {
                        val parts = e.fullName.orEmpty().trim().split(Regex("\\s+"), limit = 2)
                        Student(data.nextId(data.students) { it.id }, parts[0], parts.getOrElse(1) { "" }, mobilePhone = e.phone.orEmpty(),
                            createdAt = StudentsData.now()).also { data.students += it }.id
                    }
                    synchronized(store.classes) {
                        if (store.classes.activeIn(c.id).size >= c.maxStudents) throw ApiException(400, "CLASS_FULL", "The class is full (${c.maxStudents})")
                        store.classes.enrolments += Enrolment(store.classes.nextId(), c.id, sid, c.startDate, c.endDate, agreementNo = "A-$sid-${c.id}")
                    }
                    data.waitingList.remove(e)
                }
                call.respond(TransferAnswer(true, c.id, c.name))
            }
        }
    }
}
