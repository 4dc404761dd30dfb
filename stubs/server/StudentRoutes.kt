// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/student/* (student portal) — the logged-in student's own data only: profile with classes,
// attendance, grades and Dcoin, homework and its files, certificates (small PDFs made on request), the Dcoin
// ranking, premium (vending) balance, purchases and QR, photo requests, events and the summer camp.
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
import javax.imageio.ImageIO
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalDateTime

@Serializable data class SpAttendance(val presentCount: Int, val absentCount: Int, val excusedCount: Int, val totalCount: Int)
@Serializable data class SpExam(val id: Int, val title: String, val date: String?, val attended: Boolean?, val grade: Int?, val isRetake: Boolean)
@Serializable data class SpClass(
    val id: Int, val name: String, val subject: String?, val stageId: Int?, val stageName: String?, val showAcademicDetails: Boolean,
    val agreementNumber: String?, val startDate: String?, val endDate: String?, val isActive: Boolean,
    val attendance: SpAttendance, val exams: List<SpExam>, val averageGrade: Double?, val teacherName: String?,
)
@Serializable data class SpDcoinItem(
    val id: Long, val date: String, val type: String, val typeText: String, val amount: Double, val reason: String?,
    val teacherName: String?, val className: String?, val balanceAfter: String,
)
@Serializable data class SpPhotoRequest(val id: Int, val status: String, val createdAt: String, val rejectionReason: String?, val pendingPreviewUrl: String?)
@Serializable data class SpProfile(
    val id: Int, val studentId: String, val fullName: String, val firstName: String, val lastName: String, val fathersName: String,
    val birthDate: String?, val school: String, val parentSurname: String, val parentName: String, val mobilePhone: String,
    val avatarUrl: String?, val avatarRequest: SpPhotoRequest?, val studentDcoinBalance: Double, val totalLifetimeEarned: Double,
    val isDcoinEnabled: Boolean, val dcoinHistory: List<SpDcoinItem>, val minAcademicStageNumber: Int, val hasCustomPassword: Boolean,
    val classes: List<SpClass>,
)
@Serializable data class SpFile(val id: Int, val name: String, val size: Long, val contentType: String)
@Serializable data class SpHomework(
    val id: Int, val kind: String, val className: String?, val subject: String?, val title: String, val text: String?, val teacherName: String?,
    val givenAt: String, val dueDate: String, val dueDateIso: String, val rewardDc: Int, val status: String, val rewardedDc: Int,
    val canSubmit: Boolean, val attachments: List<SpFile>,
)
@Serializable data class SpItems<T>(val items: List<T>)
@Serializable data class SpCertificate(val id: Int, val studentId: Int, val title: String, val fileName: String, val size: Long, val createdAt: String)
@Serializable data class SpRankingEntry(val place: Int, val studentId: Int, val name: String, val group: String?, val earned: Double, val isMe: Boolean)
@Serializable data class SpBoard(val group: String?, val total: Int, val myPlace: Int, val myEarned: Double, val toNextPlace: Double?, val nextPlaceEarned: Double?, val entries: List<SpRankingEntry>)
@Serializable data class SpRanking(val season: String, val seasonStart: String, val group: SpBoard?, val centre: SpBoard)
@Serializable data class SpVendingItem(val at: String, val type: String, val item: String?, val machineId: String?, val amount: Double, val currency: String, val isIncome: Boolean)
@Serializable data class SpPremium(val balanceTmt: Double)
@Serializable data class SpVending(val premium: SpPremium, val expenses: List<SpVendingItem>, val premiumHistory: List<SpVendingItem>)
@Serializable data class SpQr(val qr: String, val expiresInSeconds: Int, val expiresAt: String)
@Serializable data class SpAvatarAnswer(val success: Boolean, val status: String, val message: String, val avatarRequest: SpPhotoRequest)
@Serializable data class SpRegistration(val id: Int, val status: String, val createdAt: String, val eventTitle: String?)
@Serializable data class SpRegisterAnswer(val success: Boolean, val alreadyRegistered: Boolean, val message: String, val registration: SpRegistration)
@Serializable data class SpEvent(
    val id: Int, val titleTk: String, val titleRu: String?, val descriptionTk: String?, val descriptionRu: String?, val locationTk: String?,
    val locationRu: String?, val eventDate: String, val eventDateIso: String, val isPast: Boolean, val imageUrl: String?, val isRegistered: Boolean,
    val registrationId: Int?, val registrationStatus: String?, val registeredAt: String?,
)
@Serializable data class SpCamp(
    val year: Int, val badgeTk: String?, val badgeRu: String?, val titleTk: String?, val titleRu: String?, val textTk: String?, val textRu: String?,
    val btnTk: String?, val btnRu: String?, val isRegistered: Boolean, val registration: SpRegistration?,
)

/** Classes whose stage id is below this show no attendance or grades (the app's cut-off notice). */
private const val MIN_ACADEMIC_STAGE = 1
private const val QR_LIFETIME_SECONDS = 45
/** Dcoin entries that a student earns by; the ranking sums these. */
private val EARNING = setOf("Award", "HomeworkReward", "EventReward")

/** The logged-in student's account and student id. */
private fun ApplicationCall.student(store: Store): Pair<Account, Int> {
    val a = requireKind(store, Kind.STUDENT)
    return a to (a.studentId ?: throw ApiException(404, "NOT_FOUND", "No student is linked to this login"))
}

private fun ApplicationCall.intParam(name: String): Int =
    parameters[name]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid $name")

private fun Store.className(classId: Int) = classes.classes.firstOrNull { it.id == classId }?.name

private fun Store.studentClasses(studentId: Int): List<SpClass> = synchronized(classes) {
    val today = LocalDate.now().toString()
    classes.enrolments.filter { it.studentId == studentId && !it.quit }.mapNotNull { e ->
        val c = classes.classes.firstOrNull { it.id == e.classId } ?: return@mapNotNull null
        val marks = classes.attendances.filter { it.classId == c.id }.flatMap { s -> s.marks.filter { it.studentId == studentId } }
        val lessons = marks.flatMap { m -> m.lessons.map { it to m.isExcused } }
        val exams = classes.exams.filter { it.classId == c.id }.sortedBy { it.date }.mapNotNull { x ->
            x.grades.firstOrNull { it.studentId == studentId }?.let { SpExam(x.id, x.title, x.date, it.attended, it.grade, it.isRetake) }
        }
        val grades = exams.mapNotNull { it.grade }
        SpClass(
            c.id, c.name, c.subjectId?.let { references.subjects.find(it)?.name }, c.stageId, c.stageId?.let { references.stages.find(it)?.name },
            (c.stageId ?: 0) >= MIN_ACADEMIC_STAGE, e.agreementNo, e.startDate ?: c.startDate, e.endDate ?: c.endDate,
            today in c.startDate..c.endDate,
            SpAttendance(lessons.count { it.first }, lessons.count { !it.first && !it.second }, lessons.count { !it.first && it.second }, lessons.size),
            exams, grades.takeIf { it.isNotEmpty() }?.average(), c.mainTeacher?.let { account(it)?.name },
        )
    }
}

private fun Store.photoRequestOf(studentId: Int): SpPhotoRequest? = synchronized(studentPortal) {
    studentPortal.photoRequests.filter { it.studentId == studentId && it.status in setOf("Pending", "Rejected") }.maxByOrNull { it.id }
        ?.let { SpPhotoRequest(it.id, it.status, it.createdAt, it.rejectionReason, null) }
}

private fun Store.studentProfile(a: Account, studentId: Int): SpProfile {
    val s = students.requireStudent(studentId)
    val history = dcoin.studentHistory(studentId)
    return SpProfile(
        s.id, loginOfStudent(s.id), s.fullName, s.firstName, s.lastName, s.fathersName, s.birthDate, s.school, s.parentSurname, s.parentName,
        s.mobilePhone, s.avatarUrl, photoRequestOf(studentId), dcoin.studentBalance(studentId),
        history.sumOf { (e, _) -> if (dcoin.studentDelta(e) > 0) e.amount else 0.0 }, s.isDcoinEnabled,
        history.reversed().map { (e, after) ->
            SpDcoinItem(e.id, e.at, e.type, e.type, e.amount, e.reason, dcoin.teacherName(e.teacherId), e.className, "%.2f".format(after))
        },
        MIN_ACADEMIC_STAGE, a.password != null, studentClasses(studentId),
    )
}

fun Store.homeworkOf(studentId: Int): List<SpHomework> = synchronized(studentPortal) {
    val classIds = classes.classesOf(studentId).map { it.id }.toSet()
    val today = LocalDate.now().toString()
    studentPortal.homework.filter { it.classId in classIds }.sortedByDescending { it.givenAt }.map { t ->
        val handIn = studentPortal.handIns.firstOrNull { it.taskId == t.id && it.studentId == studentId }
        val status = handIn?.status ?: if (t.dueDate < today) "late" else "open"
        val c = classes.classes.firstOrNull { it.id == t.classId }
        SpHomework(
            t.id, t.kind, c?.name, c?.subjectId?.let { references.subjects.find(it)?.name }, t.title, t.text, c?.mainTeacher?.let { account(it)?.name },
            t.givenAt, t.dueDate, t.dueDate, t.rewardDc, status, handIn?.rewardedDc ?: 0, handIn?.status != "accepted",
            t.files.map { SpFile(it.id, it.name, it.text.toByteArray().size.toLong(), it.contentType) },
        )
    }
}

/** Each student's earnings since [since]: the board's rows, best first, places shared by equal sums. */
private fun Store.board(group: String?, studentIds: Collection<Int>, me: Int, since: String): SpBoard {
    val earned = studentIds.associateWith { id -> dcoin.ledger.filter { it.studentId == id && it.type in EARNING && it.at >= since }.sumOf { it.amount } }
    val sorted = earned.entries.sortedWith(compareByDescending<Map.Entry<Int, Double>> { it.value }.thenBy { it.key })
    val entries = sorted.map { (id, sum) ->
        SpRankingEntry(sorted.count { it.value > sum } + 1, id, students.student(id)?.fullName ?: "#$id", group, sum, id == me)
    }
    val mine = entries.firstOrNull { it.isMe }
    val next = mine?.let { m -> entries.lastOrNull { it.earned > m.earned } }
    return SpBoard(group, entries.size, mine?.place ?: 0, mine?.earned ?: 0.0, next?.let { it.earned - mine.earned }, next?.earned, entries)
}

/** The student's place among its first class and across the centre, by what it earned this stage (the parent portal shows it too). */
fun Store.studentRanking(id: Int): SpRanking {
    val stage = references.stages.all.firstOrNull { it.isCurrent }
    val start = stage?.startDate ?: ""
    val myClass = classes.classesOf(id).firstOrNull()
    val group = myClass?.let { c -> board(c.name, classes.activeIn(c.id).map { it.studentId }.distinct(), id, start) }
    val centre = board(null, dcoin.students().map { it.id }, id, start)
    return SpRanking(stage?.name ?: "", start, group, centre)
}

/** A small real PDF (one page, Helvetica) with [lines]. */
fun pdf(lines: List<String>): ByteArray {
    fun esc(t: String) = t.map { if (it.code > 126) '?' else it }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val text = lines.mapIndexed { i, l -> "BT /F1 ${if (i == 0) 22 else 14} Tf 60 ${720 - i * 36} Td (${esc(l)}) Tj ET" }.joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

suspend fun ApplicationCall.sendFile(bytes: ByteArray, name: String, type: ContentType) {
    response.header(HttpHeaders.ContentDisposition, ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, name).toString())
    respondBytes(bytes, type)
}

/** Only a registration staff have not taken up yet ("New") can be withdrawn. */
fun PortalRegistration.withdraw() {
    if (!status.equals("New", ignoreCase = true)) throw ApiException(400, "NOT_NEW", "The school has already taken up this registration")
    status = "Cancelled"
}

/** A plain poster: a solid colour per event. */
private fun poster(id: Int): ByteArray {
    val img = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().apply { color = Color(0x1F8A70 + id * 0x203040); fillRect(0, 0, 320, 180); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

fun Store.registration(r: PortalRegistration) =
    SpRegistration(r.id, r.status, r.createdAt, r.eventId?.let { id -> studentPortal.events.firstOrNull { it.id == id }?.titleTk } ?: studentPortal.camp.titleTk)

fun Route.studentRoutes(store: Store) {
    val data = store.studentPortal
    get("/media/events/{file}") {
        val id = call.parameters["file"]?.removeSuffix(".png")?.toIntOrNull()
        val e = data.events.firstOrNull { it.id == id && it.imageUrl != null } ?: throw ApiException(404, "NOT_FOUND", "No poster")
        call.respondBytes(poster(e.id), ContentType.Image.PNG)
    }
    route("/api/student") {
        post("/change-password") {
            val account = call.requireKind(store, Kind.STUDENT)
            val body = call.receive<ChangePasswordBody>()
            store.changePassword(account, body.currentPassword, body.newPassword)
            call.respond(ApiMessage(true, "Password changed"))
        }

        get("/profile") {
            val (a, id) = call.student(store)
            call.respond(store.studentProfile(a, id))
        }

        get("/homework") {
            val (_, id) = call.student(store)
            call.respond(SpItems(store.homeworkOf(id)))
        }

        post("/homework/{id}/submit") {
            val (_, id) = call.student(store)
            val task = store.homeworkOf(id).firstOrNull { it.id == call.intParam("id") } ?: throw ApiException(404, "NOT_FOUND", "Homework not found")
            if (!task.canSubmit) throw ApiException(400, "ALREADY_ACCEPTED", "This homework is already accepted")
            synchronized(data) {
                data.handIns.removeAll { it.taskId == task.id && it.studentId == id }
                data.handIns += HomeworkHandIn(task.id, id, "submitted", StudentPortalData.now())
            }
            call.respond(ApiMessage(true, "Homework handed in", task.id))
        }

        get("/homework/attachments/{id}") {
            val (_, id) = call.student(store)
            val fileId = call.intParam("id")
            val visible = store.homeworkOf(id).flatMap { it.attachments }.any { it.id == fileId }
            val file = data.homework.flatMap { it.files }.firstOrNull { it.id == fileId && visible } ?: throw ApiException(404, "NOT_FOUND", "File not found")
            call.sendFile(file.text.toByteArray(), file.name, ContentType.parse(file.contentType))
        }

        get("/certificates") {
            val (_, id) = call.student(store)
            val name = store.students.requireStudent(id).fullName
            call.respond(SpItems(data.certificates.filter { it.studentId == id }.map {
                SpCertificate(it.id, id, it.title, it.fileName, pdf(listOf(it.title, name, it.createdAt)).size.toLong(), it.createdAt)
            }))
        }

        get("/certificates/{id}") {
            val (_, id) = call.student(store)
            val c = data.certificates.firstOrNull { it.id == call.intParam("id") && it.studentId == id } ?: throw ApiException(404, "NOT_FOUND", "Certificate not found")
            call.sendFile(pdf(listOf(c.title, store.students.requireStudent(id).fullName, c.createdAt)), c.fileName, ContentType.Application.Pdf)
        }

        get("/dcoin-ranking") {
            val (_, id) = call.student(store)
            call.respond(store.studentRanking(id))
        }

        get("/{id}/vending/summary") {
            val (a, id) = call.student(store)
            if (call.intParam("id") != id) throw ApiException(403, "FORBIDDEN", "Not your account")
            var balance = 0.0
            val sent = store.parentPortal.transfers.filter { it.studentId == id }.map { VendingEntry(it.at, "Transfer", amountTmt = it.amountTmt, isIncome = true) }
            val premium = (a.premiumHistory + sent).sortedBy { it.at }.map {
                balance += if (it.isIncome) it.amountTmt else -it.amountTmt
                SpVendingItem(it.at, it.type, it.item, it.machineId, it.amountTmt, "TMT", it.isIncome)
            }
            val dcPurchases = store.dcoin.ledger.filter { it.studentId == id && it.type == "VendingPurchase" }
                .map { SpVendingItem(it.at, it.type, it.reason, null, it.amount, "DC", false) }
            call.respond(SpVending(SpPremium(Math.round(balance * 100) / 100.0), (dcPurchases + premium.filter { !it.isIncome }).sortedByDescending { it.at }, premium.filter { it.isIncome }.reversed()))
        }

        get("/{id}/vending/qr") {
            val (a, id) = call.student(store)
            if (call.intParam("id") != id) throw ApiException(403, "FORBIDDEN", "Not your account")
            val qr = store.issueQr(a, QR_LIFETIME_SECONDS.toLong())
            call.respond(SpQr("STUDENT:$id:${qr.token}", QR_LIFETIME_SECONDS, qr.expiresAt.toString()))
        }

        post("/avatar") {
            val (_, id) = call.student(store)
            var fileName: String? = null
            var size = 0
            call.receiveMultipart().forEachPart { part ->
                if (part is PartData.FileItem && part.name == "file") {
                    fileName = part.originalFileName
                    size = part.provider().toByteArray().size
                }
                part.dispose()
            }
            if (fileName == null || size == 0) throw ApiException(400, "NO_FILE", "No photo was sent")
            val r = synchronized(data) {
                data.photoRequests.filter { it.studentId == id && it.status == "Pending" }.forEach { it.status = "Cancelled" }
                PhotoRequest(data.nextPhotoId(), id, "Pending", StudentPortalData.now(), fileName = fileName).also { data.photoRequests += it }
            }
            call.respond(SpAvatarAnswer(true, r.status, "Photo sent for approval", SpPhotoRequest(r.id, r.status, r.createdAt, null, null)))
        }

        delete("/avatar/pending") {
            val (_, id) = call.student(store)
            val pending = synchronized(data) { data.photoRequests.filter { it.studentId == id && it.status == "Pending" }.onEach { it.status = "Cancelled" } }
            if (pending.isEmpty()) throw ApiException(404, "NOT_FOUND", "No pending photo")
            call.respond(ApiMessage(true, "Photo request cancelled"))
        }

        get("/events") {
            val (_, id) = call.student(store)
            val now = LocalDateTime.now().toString()
            call.respond(SpItems(data.events.sortedByDescending { it.date }.map { e ->
                val r = synchronized(data) { data.registrations.firstOrNull { it.studentId == id && it.eventId == e.id && it.status != "Cancelled" } }
                SpEvent(e.id, e.titleTk, e.titleRu, e.descriptionTk, e.descriptionRu, e.locationTk, e.locationRu, e.date.replace('T', ' ').take(16), e.date,
                    e.date < now, e.imageUrl, r != null, r?.id, r?.status, r?.createdAt)
            }))
        }

        post("/events/{id}/register") {
            val (_, id) = call.student(store)
            val e = data.events.firstOrNull { it.id == call.intParam("id") } ?: throw ApiException(404, "NOT_FOUND", "Event not found")
            if (e.date < LocalDateTime.now().toString()) throw ApiException(400, "EVENT_PAST", "This event is over")
            val (r, already) = synchronized(data) {
                data.registrations.firstOrNull { it.studentId == id && it.eventId == e.id && it.status != "Cancelled" }?.let { it to true }
                    ?: (PortalRegistration(data.nextRegistrationId(), id, e.id, "New", StudentPortalData.now()).also { data.registrations += it } to false)
            }
            call.respond(SpRegisterAnswer(true, already, if (already) "Already registered" else "Registered", store.registration(r)))
        }

        delete("/events/{id}/register") {
            val (_, id) = call.student(store)
            val eventId = call.intParam("id")
            val r = synchronized(data) { data.registrations.firstOrNull { it.studentId == id && it.eventId == eventId && it.status != "Cancelled" } }
                ?: throw ApiException(404, "NOT_FOUND", "No registration for this event")
            r.withdraw()
            call.respond(ApiMessage(true, "Registration cancelled", r.id))
        }

        get("/summer-camp") {
            val (_, id) = call.student(store)
            val c = data.camp
            val r = synchronized(data) { data.registrations.firstOrNull { it.studentId == id && it.eventId == null && it.status != "Cancelled" } }
            call.respond(SpCamp(c.year, c.badgeTk, c.badgeRu, c.titleTk, c.titleRu, c.textTk, c.textRu, c.btnTk, c.btnRu, r != null, r?.let { store.registration(it) }))
        }

        post("/summer-camp/register") {
            val (_, id) = call.student(store)
            val (r, already) = synchronized(data) {
                data.registrations.firstOrNull { it.studentId == id && it.eventId == null && it.status != "Cancelled" }?.let { it to true }
                    ?: (PortalRegistration(data.nextRegistrationId(), id, null, "New", StudentPortalData.now()).also { data.registrations += it } to false)
            }
            call.respond(SpRegisterAnswer(true, already, if (already) "Already registered" else "Registered", store.registration(r)))
        }

        delete("/summer-camp/register") {
            val (_, id) = call.student(store)
            val r = synchronized(data) { data.registrations.firstOrNull { it.studentId == id && it.eventId == null && it.status != "Cancelled" } }
                ?: throw ApiException(404, "NOT_FOUND", "No camp registration")
            r.withdraw()
            call.respond(ApiMessage(true, "Registration cancelled", r.id))
        }
    }
}
