// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/teacher/* — a teacher's home (info, groups, wallet, next lesson), the students of their classes,
// D-coin gifts and history, homework with its files and hand-in reviews, events (marks, notices, event coins), the
// summer camp and the teacher's photo. Everything is computed from the classes, students, Dcoin, student portal and
// teacher data; a teacher reaches only the classes they teach.
package standin

import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

@Serializable data class TpInfo(val id: Int, val code: String, val name: String, val fullName: String?, val avatarUrl: String?, val subjects: String?)
@Serializable data class TpNextLesson(val classId: Int, val className: String, val date: String, val time: String, val isToday: Boolean, val room: String?, val studentsCount: Int)
@Serializable data class TpGroup(
    val classId: Int, val name: String, val subject: String?, val category: String?, val stageName: String?,
    val startDate: String?, val endDate: String?, val days: List<Int>, val time: String?, val endTime: String?, val room: String?,
    val studentsCount: Int, val isActive: Boolean, val pendingHomework: Int,
)
@Serializable data class TpWallet(val enabled: Boolean, val balance: Double, val weekGiven: Double, val weekTaken: Double)
@Serializable data class TpHome(val teacher: TpInfo, val nextLesson: TpNextLesson?, val groups: List<TpGroup>, val dcoin: TpWallet)
@Serializable data class TpStudent(val studentId: Int, val name: String, val firstName: String?, val dcoinBalance: Double)
@Serializable data class TpGiveIn(val classId: Int, val studentIds: List<Int>, val action: String, val amount: Double, val reason: String, val operationId: String)
@Serializable data class TpFailure(val studentId: Int, val name: String?, val message: String?)
@Serializable data class TpGiveOut(val success: Boolean, val done: Int, val failed: List<TpFailure>, val teacherBalance: Double)
@Serializable data class TpHistoryItem(val id: Long, val at: String, val type: String, val amount: Double, val studentName: String?, val className: String?, val reason: String?, val teacherBalanceAfter: Double)
@Serializable data class TpHistory(val items: List<TpHistoryItem>)
@Serializable data class TpFile(val id: Int, val name: String, val size: Long, val contentType: String)
@Serializable data class TpHandIn(val studentId: Int, val name: String, val status: String?, val submittedAt: String?, val rewardedDc: Int)
@Serializable data class TpTask(
    val id: Int, val kind: String, val title: String, val text: String?, val givenAt: String, val dueDate: String, val dueDateIso: String,
    val rewardDc: Int, val teacherName: String?, val isMine: Boolean, val attachments: List<TpFile>,
    val total: Int, val handedIn: Int, val accepted: Int, val reviewed: Int, val pending: Int, val students: List<TpHandIn>,
)
@Serializable data class TpHomework(val classId: Int, val tasks: List<TpTask>)
@Serializable data class TpHomeworkIn(val kind: String = "home", val title: String = "", val text: String? = null, val dueDate: String = "", val rewardDc: Int = 0)
@Serializable data class TpOk(val success: Boolean = true, val message: String? = null, val registered: Boolean? = null, val id: Int? = null)
@Serializable data class TpFiles(val success: Boolean, val message: String?, val attachments: List<TpFile>)
@Serializable data class TpReviewIn(val studentId: Int, val accept: Boolean)
@Serializable data class TpReviewOut(val success: Boolean, val status: String, val rewardedDc: Int)
@Serializable data class TpEventStudent(
    val registrationId: Int, val studentId: Int, val name: String, val className: String?, val status: String,
    val attended: Boolean?, val markedBy: String?, val dcoinDone: Boolean, val dcoinAmount: Double?,
)
@Serializable data class TpEvent(
    val id: Int, val titleTk: String, val titleRu: String?, val descriptionTk: String?, val descriptionRu: String?,
    val locationTk: String?, val locationRu: String?, val eventDate: String, val eventDateIso: String, val isPast: Boolean,
    val canMark: Boolean, val imageUrl: String?, val totalRegistered: Int, val noticeSentAt: String?, val noticeRecipients: Int?,
    val myStudents: List<TpEventStudent>,
)
@Serializable data class TpEvents(val award: Double, val fine: Double, val dcoinEnabled: Boolean, val items: List<TpEvent>)
@Serializable data class TpMarkIn(val studentId: Int, val attended: Boolean?)
@Serializable data class TpEventDcoinIn(val studentIds: List<Int> = emptyList())
@Serializable data class TpNotifyOut(val success: Boolean, val alreadySent: Boolean, val recipients: Int, val sentAt: String?)
@Serializable data class TpCamp(
    val year: Int, val badgeTk: String?, val badgeRu: String?, val titleTk: String?, val titleRu: String?, val textTk: String?, val textRu: String?,
    val myStudentsBooked: Int, val campStart: String?, val registered: Boolean,
)
@Serializable data class TpAvatar(val success: Boolean, val avatarUrl: String?, val message: String?)

private fun ApplicationCall.teacher(store: Store): Account = requireKind(store, Kind.STAFF).also {
    if (it.teacherId == null) throw ApiException(403, "FORBIDDEN", "Only teachers have a teacher portal")
}

private fun ApplicationCall.intArg(name: String): Int =
    parameters[name]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid $name")

private fun Store.myClasses(a: Account): List<SchoolClass> = synchronized(classes) { classes.classesTaughtBy(a.id) }

/** A class the teacher teaches, else 403 (404 when there is no such class). */
private fun Store.myClass(a: Account, id: Int): SchoolClass = synchronized(classes) {
    val c = classes.klass(id)
    if (c !in classes.classesTaughtBy(a.id)) throw ApiException(403, "FORBIDDEN", "You do not teach this class")
    c
}

private fun Store.myStudentIds(a: Account): Set<Int> =
    synchronized(classes) { myClasses(a).flatMap { c -> classes.activeIn(c.id).map { it.studentId } }.toSet() }

private fun Store.pupilName(id: Int): String = students.student(id)?.fullName ?: "#$id"

/** ISO weekdays (1 = Monday) of a class's days. */
private fun lessonDays(days: String): List<Int> = when (days) {
    "odd" -> listOf(1, 3, 5)
    "even" -> listOf(2, 4, 6)
    else -> (1..6).toList()
}

private fun dmyOf(iso: String): String = iso.take(10).split("-").takeIf { it.size == 3 }?.let { (y, m, d) -> "$d.$m.$y" } ?: iso

/** The next lesson of [cs] from now on, within the classes' dates. */
private fun Store.nextLesson(cs: List<SchoolClass>): TpNextLesson? {
    val now = LocalDateTime.now()
    return cs.mapNotNull { c ->
        val start = c.time?.substringBefore("-") ?: return@mapNotNull null
        val from = maxOf(now.toLocalDate(), LocalDate.parse(c.startDate))
        generateSequence(from) { it.plusDays(1) }.take(8)
            .filter { it.dayOfWeek.value in lessonDays(c.classDays) && !it.isAfter(LocalDate.parse(c.endDate)) }
            .map { LocalDateTime.parse("${it}T$start") }
            .firstOrNull { it.isAfter(now) }?.let { c to it }
    }.minByOrNull { it.second }?.let { (c, at) ->
        TpNextLesson(c.id, c.name, at.toLocalDate().toString(), at.toLocalTime().toString(), at.toLocalDate() == now.toLocalDate(),
            c.roomId?.let(references.rooms::find)?.code, classes.activeIn(c.id).size)
    }
}

private fun Store.group(c: SchoolClass): TpGroup {
    val taskIds = studentPortal.homework.filter { it.classId == c.id }.map { it.id }
    val today = LocalDate.now().toString()
    return TpGroup(
        c.id, c.name, c.subjectId?.let(references.subjects::find)?.name, c.categoryId?.let(references.categories::find)?.name,
        c.stageId?.let(references.stages::find)?.name, c.startDate, c.endDate, lessonDays(c.classDays),
        c.time?.substringBefore("-"), c.time?.substringAfter("-", "")?.ifBlank { null }, c.roomId?.let(references.rooms::find)?.code,
        classes.activeIn(c.id).size, today in c.startDate..c.endDate,
        studentPortal.handIns.count { it.taskId in taskIds && it.status == "submitted" },
    )
}

private fun Store.wallet(a: Account): TpWallet {
    val weekAgo = Instant.now().minus(7, ChronoUnit.DAYS).toString()
    val mine = dcoin.ledger.filter { it.teacherId == a.teacherId && it.at >= weekAgo }
    return TpWallet(true, dcoin.teacherBalance(a.teacherId!!), mine.filter { it.type == "Award" }.sumOf { it.amount },
        mine.filter { it.type == "Revoke" }.sumOf { it.amount })
}

private fun Store.task(a: Account, t: HomeworkTask): TpTask {
    val handIns = studentPortal.handIns.filter { it.taskId == t.id }
    val rows = classes.activeIn(t.classId).map { e ->
        val h = handIns.firstOrNull { it.studentId == e.studentId }
        TpHandIn(e.studentId, pupilName(e.studentId), h?.status, h?.at, h?.rewardedDc ?: 0)
    }
    return TpTask(
        t.id, t.kind, t.title, t.text, t.givenAt, dmyOf(t.dueDate), t.dueDate, t.rewardDc, a.name, true,
        t.files.map { TpFile(it.id, it.name, (teacher.uploads[it.id]?.size ?: it.text.toByteArray().size).toLong(), it.contentType) },
        rows.size, rows.count { it.status != null }, rows.count { it.status == "accepted" },
        rows.count { it.status == "accepted" || it.status == "returned" }, rows.count { it.status == "submitted" }, rows,
    )
}

/** The task [id] of one of the teacher's classes. */
private fun Store.myTask(a: Account, id: Int): HomeworkTask {
    val t = studentPortal.homework.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Homework not found")
    myClass(a, t.classId)
    return t
}

private fun Store.event(a: Account, e: PortalEvent): TpEvent {
    val today = LocalDate.now().toString()
    val mine = myStudentIds(a)
    val regs = studentPortal.registrations.filter { it.eventId == e.id && it.status != "Cancelled" }
    val notice = teacher.notices.firstOrNull { it.eventId == e.id && it.teacher == a.id }
    return TpEvent(
        e.id, e.titleTk, e.titleRu, e.descriptionTk, e.descriptionRu, e.locationTk, e.locationRu, dmyOf(e.date) + e.date.drop(10).replace("T", " ").take(6),
        e.date, e.date.take(10) < today, e.date.take(10) <= today, e.imageUrl, regs.size, notice?.sentAt, notice?.recipients,
        regs.filter { it.studentId in mine }.map { r ->
            val m = teacher.eventMarks.firstOrNull { it.eventId == e.id && it.studentId == r.studentId }
            TpEventStudent(r.id, r.studentId, pupilName(r.studentId), classes.classesOf(r.studentId).firstOrNull { it in myClasses(a) }?.name,
                r.status, m?.attended, m?.markedBy?.let { account(it)?.name }, m?.dcoinDone ?: false, m?.dcoinAmount)
        },
    )
}

private fun Store.myEvent(call: ApplicationCall): PortalEvent =
    studentPortal.events.firstOrNull { it.id == call.intArg("id") } ?: throw ApiException(404, "NOT_FOUND", "Event not found")

/** Gives or takes [amount] coins for [reason]: an award comes out of the teacher's wallet, a revoke out of the student's balance. */
private fun Store.moveCoins(a: Account, studentId: Int, award: Boolean, amount: Double, reason: String, className: String?) {
    if (award) {
        val left = dcoin.teacherBalance(a.teacherId!!)
        if (amount > left) throw ApiException(400, "INSUFFICIENT", "Your wallet has only ${DcoinData.fmt(left)} DC")
        dcoin.record("Award", amount, a.id, teacherId = a.teacherId, studentId = studentId, reason = reason, className = className)
    } else {
        val balance = dcoin.studentBalance(studentId)
        if (amount > balance) throw ApiException(400, "INSUFFICIENT", "The student has only ${DcoinData.fmt(balance)} DC")
        dcoin.record("Revoke", amount, a.id, teacherId = a.teacherId, studentId = studentId, reason = reason, className = className)
    }
}

private suspend fun ApplicationCall.files(part: String): List<Triple<String, String, ByteArray>> {
    val found = mutableListOf<Triple<String, String, ByteArray>>()
    receiveMultipart(formFieldLimit = 32L * 1024 * 1024).forEachPart { p ->
        if (p is PartData.FileItem && p.name == part) {
            found += Triple(p.originalFileName ?: "file", p.contentType?.toString() ?: "application/octet-stream", p.provider().toByteArray())
        }
        p.dispose()
    }
    return found
}

fun Route.teacherRoutes(store: Store) {
    val data = store.teacher
    val portal = store.studentPortal
    route("/api/teacher") {
        get("/home") {
            val a = call.teacher(store)
            val cs = store.myClasses(a)
            val subjects = cs.mapNotNull { c -> c.subjectId?.let(store.references.subjects::find)?.name }.distinct().joinToString(", ")
            call.respond(synchronized(portal) {
                TpHome(
                    TpInfo(a.teacherId!!, "T-${a.teacherId}", a.name, listOfNotNull(a.lastName, a.firstName, a.patronymic).joinToString(" ").ifBlank { null },
                        a.avatarUrl, subjects.ifBlank { null }),
                    store.nextLesson(cs), cs.sortedBy { it.name }.map { store.group(it) }, store.wallet(a),
                )
            })
        }
        get("/classes/{id}/students") {
            val a = call.teacher(store)
            val c = store.myClass(a, call.intArg("id"))
            call.respond(store.classes.activeIn(c.id).map { e ->
                val name = store.pupilName(e.studentId)
                TpStudent(e.studentId, name, store.students.student(e.studentId)?.firstName, store.dcoin.studentBalance(e.studentId))
            }.sortedBy { it.name })
        }

        post("/dcoin/give") {
            val a = call.teacher(store)
            val body = call.receive<TpGiveIn>()
            val c = store.myClass(a, body.classId)
            if (body.amount <= 0) throw ApiException(400, "BAD_AMOUNT", "The amount must be positive")
            if (body.reason.isBlank()) throw ApiException(400, "REASON_REQUIRED", "A reason is required")
            if (body.operationId.isBlank()) throw ApiException(400, "OPERATION_REQUIRED", "An operation id is required")
            val answer = synchronized(data) {
                data.gifts[body.operationId]?.let { return@synchronized it as TpGiveOut }
                val enrolled = store.classes.activeIn(c.id).map { it.studentId }.toSet()
                val failed = mutableListOf<TpFailure>()
                var done = 0
                body.studentIds.distinct().forEach { id ->
                    try {
                        if (id !in enrolled) throw ApiException(400, "NOT_IN_CLASS", "Not in this class")
                        store.moveCoins(a, id, body.action != "revoke", body.amount, body.reason, c.name)
                        done++
                    } catch (e: ApiException) {
                        failed += TpFailure(id, store.pupilName(id), e.message)
                    }
                }
                TpGiveOut(done > 0, done, failed, store.dcoin.teacherBalance(a.teacherId!!)).also { data.gifts[body.operationId] = it }
            }
            call.respond(answer)
        }
        get("/dcoin/history") {
            val a = call.teacher(store)
            var balance = 0.0
            val items = store.dcoin.ledger.filter { it.teacherId == a.teacherId }.map { e ->
                balance += store.dcoin.teacherDelta(e)
                TpHistoryItem(e.id, e.at, e.type, e.amount, store.dcoin.studentName(e.studentId), e.className, e.reason, balance)
            }
            call.respond(TpHistory(items.reversed()))
        }

        get("/classes/{id}/homework") {
            val a = call.teacher(store)
            val c = store.myClass(a, call.intArg("id"))
            call.respond(synchronized(portal) {
                TpHomework(c.id, portal.homework.filter { it.classId == c.id }.sortedByDescending { it.givenAt }.map { store.task(a, it) })
            })
        }
        post("/classes/{id}/homework") {
            val a = call.teacher(store)
            val c = store.myClass(a, call.intArg("id"))
            val body = call.receive<TpHomeworkIn>()
            if (body.title.isBlank()) throw ApiException(400, "TITLE_REQUIRED", "Enter the homework's title")
            val due = runCatching { LocalDate.parse(body.dueDate.take(10)) }.getOrNull()
                ?: throw ApiException(400, "DUE_DATE_REQUIRED", "Enter the due date")
            if (body.rewardDc < 0) throw ApiException(400, "BAD_REWARD", "The reward can't be negative")
            val t = synchronized(portal) {
                HomeworkTask((portal.homework.maxOfOrNull { it.id } ?: 0) + 1, c.id, body.kind, body.title.trim(), body.text?.trim(),
                    LocalDate.now().toString(), due.toString(), body.rewardDc).also { portal.homework += it }
            }
            call.respond(TpOk(true, "Homework sent", id = t.id))
        }
        delete("/homework/{id}") {
            val a = call.teacher(store)
            val t = store.myTask(a, call.intArg("id"))
            synchronized(portal) {
                portal.homework.remove(t)
                portal.handIns.removeAll { it.taskId == t.id }
            }
            call.respond(TpOk(true, "Homework deleted", id = t.id))
        }
        post("/homework/{id}/attachments") {
            val a = call.teacher(store)
            val t = store.myTask(a, call.intArg("id"))
            val sent = call.files("files")
            if (sent.isEmpty()) throw ApiException(400, "NO_FILE", "No file was sent")
            if (t.files.size + sent.size > 5) throw ApiException(400, "TOO_MANY_FILES", "A task holds at most 5 files")
            val added = synchronized(portal) {
                var next = (portal.homework.flatMap { it.files }.maxOfOrNull { it.id } ?: 0)
                sent.map { (name, type, bytes) ->
                    HomeworkFile(++next, name, type, String(bytes)).also { data.uploads[it.id] = bytes }
                }.also { t.files += it }
            }
            call.respond(TpFiles(true, "Files added", added.map { TpFile(it.id, it.name, data.uploads[it.id]!!.size.toLong(), it.contentType) }))
        }
        get("/homework/attachments/{id}") {
            val a = call.teacher(store)
            val id = call.intArg("id")
            val t = portal.homework.firstOrNull { task -> task.files.any { it.id == id } } ?: throw ApiException(404, "NOT_FOUND", "File not found")
            store.myClass(a, t.classId)
            val f = t.files.first { it.id == id }
            call.response.header(HttpHeaders.ContentDisposition, ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, f.name).toString())
            call.respondBytes(data.uploads[id] ?: f.text.toByteArray(), ContentType.parse(f.contentType))
        }
        delete("/homework/attachments/{id}") {
            val a = call.teacher(store)
            val id = call.intArg("id")
            val t = portal.homework.firstOrNull { task -> task.files.any { it.id == id } } ?: throw ApiException(404, "NOT_FOUND", "File not found")
            store.myClass(a, t.classId)
            synchronized(portal) { t.files = t.files.filter { it.id != id }; data.uploads.remove(id) }
            call.respond(TpOk(true, "File deleted", id = id))
        }
        post("/homework/{id}/review") {
            val a = call.teacher(store)
            val t = store.myTask(a, call.intArg("id"))
            val body = call.receive<TpReviewIn>()
            val h = synchronized(portal) {
                if (store.classes.activeIn(t.classId).none { it.studentId == body.studentId })
                    throw ApiException(404, "NOT_IN_CLASS", "This student is not in the class")
                // Work handed in on paper is accepted without a hand-in; only a hand-in can be returned.
                val h = portal.handIns.firstOrNull { it.taskId == t.id && it.studentId == body.studentId }
                    ?: HomeworkHandIn(t.id, body.studentId, "none", Instant.now().toString()).takeIf { body.accept }?.also { portal.handIns += it }
                    ?: throw ApiException(404, "NOT_HANDED_IN", "This student has not handed the homework in")
                if (h.status == "accepted") throw ApiException(400, "ALREADY_ACCEPTED", "This homework is already accepted")
                if (body.accept && t.rewardDc > 0) {
                    store.moveCoins(a, h.studentId, true, t.rewardDc.toDouble(), "Homework: ${t.title}", store.classes.klass(t.classId).name)
                    h.rewardedDc = t.rewardDc
                }
                h.status = if (body.accept) "accepted" else "returned"
                h.at = Instant.now().toString()
                h
            }
            call.respond(TpReviewOut(true, h.status, h.rewardedDc))
        }

        get("/events") {
            val a = call.teacher(store)
            call.respond(synchronized(portal) {
                TpEvents(data.eventAward, data.eventFine, true, portal.events.sortedByDescending { it.date }.map { store.event(a, it) })
            })
        }
        post("/events/{id}/notify") {
            val a = call.teacher(store)
            val e = store.myEvent(call)
            if (e.date.take(10) < LocalDate.now().toString()) throw ApiException(400, "EVENT_PAST", "The event is over")
            val answer = synchronized(data) {
                data.notices.firstOrNull { it.eventId == e.id && it.teacher == a.id }?.let { TpNotifyOut(true, true, it.recipients, it.sentAt) }
                    ?: EventNotice(e.id, a.id, Instant.now().toString(), store.myStudentIds(a).size).also { data.notices += it }
                        .let { TpNotifyOut(true, false, it.recipients, it.sentAt) }
            }
            call.respond(answer)
        }
        post("/events/{id}/attendance") {
            val a = call.teacher(store)
            val e = store.myEvent(call)
            val body = call.receive<TpMarkIn>()
            val ev = synchronized(portal) { store.event(a, e) }
            if (!ev.canMark) throw ApiException(400, "EVENT_NOT_STARTED", "Attendance is marked on the day of the event")
            val s = ev.myStudents.firstOrNull { it.studentId == body.studentId }
                ?: throw ApiException(404, "NOT_REGISTERED", "Not one of your students at this event")
            if (s.dcoinDone) throw ApiException(400, "DCOIN_DONE", "Coins were already applied for this student")
            synchronized(data) {
                data.eventMarks.removeAll { it.eventId == e.id && it.studentId == s.studentId }
                data.eventMarks += EventMark(e.id, s.studentId, body.attended, a.id)
            }
            call.respond(TpOk(true, "Saved", id = s.studentId))
        }
        post("/events/{id}/dcoin") {
            val a = call.teacher(store)
            val e = store.myEvent(call)
            val body = call.receive<TpEventDcoinIn>()
            val answer = synchronized(data) {
                val ev = synchronized(portal) { store.event(a, e) }
                val failed = mutableListOf<TpFailure>()
                var done = 0
                body.studentIds.distinct().forEach { id ->
                    val s = ev.myStudents.firstOrNull { it.studentId == id }
                    val m = data.eventMarks.firstOrNull { it.eventId == e.id && it.studentId == id }
                    try {
                        if (s == null || m?.attended == null) throw ApiException(400, "NOT_MARKED", "Mark the student first")
                        if (m.dcoinDone) throw ApiException(400, "DCOIN_DONE", "Coins were already applied")
                        val amount = if (m.attended == true) data.eventAward else data.eventFine
                        store.moveCoins(a, id, m.attended == true, amount, "Event: ${e.titleTk}", s.className)
                        m.dcoinDone = true
                        m.dcoinAmount = if (m.attended == true) amount else -amount
                        done++
                    } catch (x: ApiException) {
                        failed += TpFailure(id, s?.name ?: store.pupilName(id), x.message)
                    }
                }
                TpGiveOut(done > 0, done, failed, store.dcoin.teacherBalance(a.teacherId!!))
            }
            call.respond(answer)
        }

        get("/summer-camp") {
            val a = call.teacher(store)
            val c = portal.camp
            val mine = store.myStudentIds(a)
            val booked = synchronized(portal) { portal.registrations.count { it.eventId == null && it.status != "Cancelled" && it.studentId in mine } }
            call.respond(TpCamp(c.year, c.badgeTk, c.badgeRu, c.titleTk, c.titleRu, c.textTk, c.textRu, booked, null, synchronized(data) { a.id in data.campTeachers }))
        }
        post("/summer-camp/register") {
            val a = call.teacher(store)
            synchronized(data) { data.campTeachers += a.id }
            call.respond(TpOk(true, "You joined the summer camp", registered = true))
        }
        delete("/summer-camp/register") {
            val a = call.teacher(store)
            if (!synchronized(data) { data.campTeachers.remove(a.id) }) throw ApiException(404, "NOT_REGISTERED", "You have not joined the camp")
            call.respond(TpOk(true, "You left the summer camp", registered = false))
        }

        post("/avatar") {
            val a = call.teacher(store)
            val (_, type, bytes) = call.files("file").firstOrNull() ?: throw ApiException(400, "NO_FILE", "No photo was sent")
            if (bytes.isEmpty()) throw ApiException(400, "NO_FILE", "No photo was sent")
            store.avatars[a.id] = type to bytes
            a.avatarUrl = "/api/admin/users/${a.userId}/avatar"
            call.respond(TpAvatar(true, a.avatarUrl, "Photo saved"))
        }
    }
}
