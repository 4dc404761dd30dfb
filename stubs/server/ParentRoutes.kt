// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/parent/* (parent portal): change-password, the overview of the logged-in parent's children, a
// child's classes, invoices and Dcoin, the Dcoin ranking, the parent's premium balance, QR and transfers to a
// child, a child's spending, the parent's photo (kept in memory, served under /uploads/parents/), and the children's events, summer camp and certificates (the student
// portal's data: a child registered here is registered in the child's own portal too). Only the parent's own children
// are served.
package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.http.ContentType
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.time.LocalDateTime

/** A premium (TMT) transfer from a parent to a child, applied once per [operationId]. */
data class PremiumTransfer(val operationId: String, val parentId: String, val studentId: Int, val amountTmt: Double, val at: String)

/** The parent portal's own writes: premium transfers and parents' photos (account id → path; path → type and bytes). */
class ParentPortalData {
    val transfers = mutableListOf<PremiumTransfer>()
    val avatars = mutableMapOf<String, String>()
    val photos = mutableMapOf<String, Pair<String, ByteArray>>()
}

@Serializable
data class ParentChildBody(val studentId: Int)

@Serializable
data class PremiumTransferBody(val studentId: Int, val amountTmt: Double, val operationId: String)

private const val PARENT_QR_SECONDS = 90

fun Route.parentRoutes(store: Store) {
    get("/uploads/parents/{file}") {
        val (type, bytes) = synchronized(store.parentPortal) { store.parentPortal.photos["/uploads/parents/${call.parameters["file"]}"] }
            ?: throw ApiException(404, "NOT_FOUND", "No such photo")
        call.respondBytes(bytes, ContentType.parse(type))
    }
    route("/api/parent") {
        post("/change-password") {
            val account = call.requireKind(store, Kind.PARENT)
            val body = call.receive<ChangePasswordBody>()
            store.changePassword(account, body.currentPassword, body.newPassword)
            call.respond(ApiMessage(true, "Password changed"))
        }
        get("/overview") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(buildJsonObject {
                put("parent", buildJsonObject {
                    put("id", p.parentId ?: 0); put("loginId", p.login); put("fullName", p.name); put("phone", p.phone)
                    put("avatarUrl", store.parentPortal.avatars[p.id] ?: p.avatarUrl)
                })
                put("children", JsonArray(p.childStudentIds.mapNotNull { store.childSummary(it) }))
            })
        }
        get("/children/{id}") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(store.childDetail(call.ownChild(p)))
        }
        get("/children/{id}/spending") {
            val p = call.requireKind(store, Kind.PARENT)
            val id = call.ownChild(p)
            call.respond(buildJsonObject {
                put("studentId", id); put("fullName", store.students.student(id)?.fullName)
                put("coins", store.dcoin.studentBalance(id).toInt()); put("premiumBalanceTmt", store.childPremium(id))
                // The child's own purchases and top-ups, what the parent sent, and what the child bought with Dcoin.
                val premium = store.childAccount(id)?.premiumHistory.orEmpty().map { h ->
                    buildJsonObject {
                        put("at", h.at); put("source", "Premium"); put("type", h.type); put("item", h.item); put("machineId", h.machineId)
                        put("amount", h.amountTmt); put("currency", "TMT"); put("isIncome", h.isIncome)
                    }
                }
                val sent = store.parentPortal.transfers.filter { it.studentId == id }.map { t ->
                    buildJsonObject {
                        put("at", t.at); put("source", "Premium"); put("type", "Transfer"); put("amount", t.amountTmt)
                        put("currency", "TMT"); put("isIncome", true)
                    }
                }
                val dc = store.dcoin.ledger.filter { it.studentId == id && it.type == "VendingPurchase" }.map { e ->
                    buildJsonObject {
                        put("at", e.at); put("source", "dcoin"); put("type", e.type); put("item", e.reason); put("amount", e.amount)
                        put("currency", "DC"); put("isIncome", false)
                    }
                }
                put("items", JsonArray((premium + sent + dc).sortedByDescending { it["at"].toString() }))
            })
        }
        get("/children/{id}/dcoin-ranking") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(store.studentRanking(call.ownChild(p)))
        }
        get("/vending/summary") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(buildJsonObject {
                put("accountId", p.vendingAccountId ?: p.id); put("fullName", p.name)
                put("premiumBalanceTmt", store.parentPremium(p)); put("updatedAt", Instant.now().toString())
                put("history", JsonArray(p.premiumHistory.map { h ->
                    buildJsonObject { put("at", h.at); put("type", h.type); put("item", h.item); put("amountTmt", h.amountTmt); put("isIncome", h.isIncome) }
                } + store.parentPortal.transfers.filter { it.parentId == p.id }.map { t ->
                    buildJsonObject { put("at", t.at); put("type", "Transfer"); put("item", store.students.student(t.studentId)?.fullName); put("amountTmt", t.amountTmt); put("isIncome", false) }
                }))
            })
        }
        get("/vending/qr") {
            val p = call.requireKind(store, Kind.PARENT)
            val qr = store.issueQr(p, PARENT_QR_SECONDS.toLong())
            call.respond(buildJsonObject {
                put("qr", "PARENT:${p.vendingAccountId ?: p.id}:${qr.token}"); put("expiresInSeconds", PARENT_QR_SECONDS)
                put("expiresAt", qr.expiresAt.toString())
            })
        }
        post("/premium/transfer") {
            val p = call.requireKind(store, Kind.PARENT)
            val body = call.receive<PremiumTransferBody>()
            call.respond(store.transferPremium(p, body))
        }
        post("/avatar") {
            val p = call.requireKind(store, Kind.PARENT)
            val (name, type, bytes) = call.receiveForm().files.values.firstOrNull { it.third.isNotEmpty() } ?: throw ApiException(400, "NO_FILE", "No photo was sent")
            val url = "/uploads/parents/${p.id}-${System.currentTimeMillis()}.${name.substringAfterLast('.', "jpg")}"
            synchronized(store.parentPortal) { store.parentPortal.avatars[p.id] = url; store.parentPortal.photos[url] = type to bytes }
            call.respond(buildJsonObject { put("success", true); put("avatarUrl", url) })
        }
        get("/events") {
            val p = call.requireKind(store, Kind.PARENT)
            val data = store.studentPortal
            val now = LocalDateTime.now().toString()
            call.respond(buildJsonObject {
                put("children", store.childRefs(p))
                put("items", JsonArray(data.events.sortedByDescending { it.date }.map { e ->
                    buildJsonObject {
                        put("id", e.id); put("titleTk", e.titleTk); put("titleRu", e.titleRu); put("descriptionTk", e.descriptionTk)
                        put("descriptionRu", e.descriptionRu); put("locationTk", e.locationTk); put("locationRu", e.locationRu)
                        put("eventDate", e.date.replace('T', ' ').take(16)); put("eventDateIso", e.date); put("isPast", e.date < now); put("imageUrl", e.imageUrl)
                        put("registeredChildren", JsonArray(p.childStudentIds.mapNotNull { id -> store.activeRegistration(id, e.id) }.map { r ->
                            buildJsonObject {
                                put("studentId", r.studentId); put("studentName", store.students.student(r.studentId)?.fullName)
                                put("registrationId", r.id); put("status", r.status); put("registeredAt", r.createdAt)
                            }
                        }))
                    }
                }))
            })
        }
        post("/events/{id}/register") {
            val p = call.requireKind(store, Kind.PARENT)
            val child = p.ownChild(call.receive<ParentChildBody>().studentId)
            val e = store.studentPortal.events.firstOrNull { it.id == call.parameters["id"]?.toIntOrNull() } ?: throw ApiException(404, "NOT_FOUND", "Event not found")
            if (e.date < LocalDateTime.now().toString()) throw ApiException(400, "EVENT_PAST", "This event is over")
            call.respond(store.register(child, e.id))
        }
        delete("/events/{id}/register/{sid}") {
            val p = call.requireKind(store, Kind.PARENT)
            val child = p.ownChild(call.parameters["sid"]?.toIntOrNull())
            val r = store.activeRegistration(child, call.parameters["id"]?.toIntOrNull() ?: -1) ?: throw ApiException(404, "NOT_FOUND", "No registration for this event")
            synchronized(store.studentPortal) { r.withdraw() }
            call.respond(ApiMessage(true, "Registration cancelled", r.id))
        }
        get("/summer-camp") {
            val p = call.requireKind(store, Kind.PARENT)
            val c = store.studentPortal.camp
            call.respond(buildJsonObject {
                put("year", c.year); put("badgeTk", c.badgeTk); put("badgeRu", c.badgeRu); put("titleTk", c.titleTk); put("titleRu", c.titleRu)
                put("textTk", c.textTk); put("textRu", c.textRu); put("btnTk", c.btnTk); put("btnRu", c.btnRu)
                put("children", JsonArray(p.childStudentIds.map { id ->
                    val r = store.activeRegistration(id, null)
                    buildJsonObject {
                        put("studentId", id); put("studentCode", store.loginOfStudent(id)); put("studentName", store.students.student(id)?.fullName)
                        put("isRegistered", r != null)
                        r?.let { put("registration", Json.encodeToJsonElement(SpRegistration.serializer(), store.registration(it))) }
                    }
                }))
            })
        }
        post("/summer-camp/register") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(store.register(p.ownChild(call.receive<ParentChildBody>().studentId), null))
        }
        delete("/summer-camp/register/{sid}") {
            val p = call.requireKind(store, Kind.PARENT)
            val r = store.activeRegistration(p.ownChild(call.parameters["sid"]?.toIntOrNull()), null) ?: throw ApiException(404, "NOT_FOUND", "No camp registration")
            synchronized(store.studentPortal) { r.withdraw() }
            call.respond(ApiMessage(true, "Registration cancelled", r.id))
        }
        get("/certificates") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(SpItems(store.studentPortal.certificates.filter { it.studentId in p.childStudentIds }.map {
                SpCertificate(it.id, it.studentId, it.title, it.fileName, store.certificatePdf(it).size.toLong(), it.createdAt)
            }))
        }
        get("/certificates/{id}") {
            val p = call.requireKind(store, Kind.PARENT)
            val c = store.studentPortal.certificates.firstOrNull { it.id == call.parameters["id"]?.toIntOrNull() && it.studentId in p.childStudentIds }
                ?: throw ApiException(404, "NOT_FOUND", "Certificate not found")
            call.sendFile(store.certificatePdf(c), c.fileName, ContentType.Application.Pdf)
        }
    }
}

/** The {id} of the path, which must be one of [parent]'s children (403 otherwise). */
private fun ApplicationCall.ownChild(parent: Account): Int = parent.ownChild(parameters["id"]?.toIntOrNull())

/** [id], which must be one of this parent's children (403 otherwise). */
private fun Account.ownChild(id: Int?): Int {
    if (id == null) throw ApiException(400, "BAD_REQUEST", "Bad child id")
    if (id !in childStudentIds) throw ApiException(403, "FORBIDDEN", "Not your child")
    return id
}

private fun Store.childRefs(p: Account) = JsonArray(p.childStudentIds.map { id ->
    buildJsonObject { put("id", id); put("studentId", loginOfStudent(id)); put("fullName", students.student(id)?.fullName) }
})

/** The child's registration for event [eventId] (the camp when null) that is not cancelled. */
private fun Store.activeRegistration(studentId: Int, eventId: Int?): PortalRegistration? = synchronized(studentPortal) {
    studentPortal.registrations.firstOrNull { it.studentId == studentId && it.eventId == eventId && it.status != "Cancelled" }
}

/** Registers the child once: a second registration answers with the first. */
private fun Store.register(studentId: Int, eventId: Int?): SpRegisterAnswer = synchronized(studentPortal) {
    val done = activeRegistration(studentId, eventId)
    val r = done ?: PortalRegistration(studentPortal.nextRegistrationId(), studentId, eventId, "New", StudentPortalData.now()).also { studentPortal.registrations += it }
    SpRegisterAnswer(true, done != null, if (done != null) "Already registered" else "Registered", registration(r))
}

private fun Store.certificatePdf(c: Certificate) = pdf(listOf(c.title, students.requireStudent(c.studentId).fullName, c.createdAt))

fun Store.loginOfStudent(id: Int): String = accounts.firstOrNull { it.studentId == id }?.login ?: "st_$id"

/** The parent's premium: the seed's movements, less what was sent to the children. */
fun Store.parentPremium(p: Account): Double = invoices.money(
    p.premiumHistory.sumOf { if (it.isIncome) it.amountTmt else -it.amountTmt } -
        parentPortal.transfers.filter { it.parentId == p.id }.sumOf { it.amountTmt })

private fun Store.childAccount(studentId: Int): Account? = accounts.firstOrNull { it.studentId == studentId }

/** The child's premium: its own top-ups less its purchases, plus what its parents sent. */
fun Store.childPremium(studentId: Int): Double = invoices.money(
    childAccount(studentId)?.premiumHistory.orEmpty().sumOf { if (it.isIncome) it.amountTmt else -it.amountTmt } +
        parentPortal.transfers.filter { it.studentId == studentId }.sumOf { it.amountTmt })

/** Applies a transfer once per operation id; a repeat answers with the first result and moves nothing. */
fun Store.transferPremium(p: Account, body: PremiumTransferBody): JsonObject = synchronized(parentPortal) {
    val done = parentPortal.transfers.firstOrNull { it.operationId == body.operationId }
    if (done == null) {
        if (body.studentId !in p.childStudentIds) throw ApiException(403, "FORBIDDEN", "Not your child")
        if (body.amountTmt <= 0) throw ApiException(400, "INVALID_AMOUNT", "Mukdar nädogry")
        if (body.amountTmt > parentPremium(p)) throw ApiException(400, "INSUFFICIENT_BALANCE", "Balansyňyz ýeterlik däl")
        parentPortal.transfers += PremiumTransfer(body.operationId, p.id, body.studentId, body.amountTmt, Instant.now().toString())
    }
    val t = done ?: parentPortal.transfers.last()
    buildJsonObject {
        put("success", true); put("repeated", done != null); put("operationId", t.operationId); put("amountTmt", t.amountTmt)
        put("parentBalanceTmt", parentPremium(p)); put("studentBalanceTmt", childPremium(t.studentId))
    }
}

private fun Store.childInvoices(studentId: Int): List<Invoice> {
    val mine = classes.enrolments.filter { it.studentId == studentId }.map { it.id }.toSet()
    return invoices.invoices.filter { it.classStudentId in mine }
}

fun Store.childSummary(id: Int): JsonObject? {
    val s = students.student(id) ?: return null
    val inv = childInvoices(id)
    return buildJsonObject {
        put("id", id); put("studentId", loginOfStudent(id)); put("fullName", s.fullName); put("firstName", s.firstName)
        put("lastName", s.lastName); put("birthDate", s.birthDate); put("school", s.school); put("avatarUrl", s.avatarUrl)
        put("dcoinBalance", dcoin.studentBalance(id)); put("activeClassesCount", classes.classesOf(id).size)
        put("unpaidInvoicesCount", inv.count { invoices.status(it) != "Paid" })
        put("totalRemainingBalance", invoices.money(inv.sumOf(invoices::remaining)))
    }
}

fun Store.childDetail(id: Int): JsonObject {
    val s = students.requireStudent(id)
    val inv = childInvoices(id)
    return buildJsonObject {
        put("child", buildJsonObject {
            put("id", id); put("studentId", loginOfStudent(id)); put("fullName", s.fullName); put("firstName", s.firstName)
            put("lastName", s.lastName); put("birthDate", s.birthDate); put("school", s.school); put("mobilePhone", s.mobilePhone)
            put("parentName", s.parentName); put("avatarUrl", s.avatarUrl)
        })
        put("classes", JsonArray(classes.enrolments.filter { it.studentId == id && !it.quit }.mapNotNull { e ->
            val c = classes.classes.firstOrNull { it.id == e.classId } ?: return@mapNotNull null
            val sheets = classes.attendances.filter { it.classId == c.id }.sortedBy { it.date }
                .mapNotNull { sh -> sh.marks.firstOrNull { it.studentId == id }?.let { sh to it } }
            val grades = classes.exams.filter { it.classId == c.id }.mapNotNull { x -> x.grades.firstOrNull { it.studentId == id }?.let { x to it } }
            buildJsonObject {
                put("id", c.id); put("name", c.name); put("subject", c.subjectId?.let { references.subjects.find(it)?.name })
                put("stageId", c.stageId); put("stageName", c.stageId?.let { references.stages.find(it)?.name })
                put("teacherName", c.mainTeacher?.let { account(it)?.name }); put("agreementNumber", e.agreementNo)
                put("startDate", e.startDate ?: c.startDate); put("endDate", c.endDate); put("isActive", true); put("showAcademicDetails", true)
                put("attendance", buildJsonObject {
                    val lessons = sheets.flatMap { it.second.lessons }
                    put("presentCount", lessons.count { it }); put("absentCount", lessons.count { !it }); put("totalCount", lessons.size)
                    put("excusedCount", sheets.count { it.second.isExcused })
                })
                put("attendanceEntries", JsonArray(sheets.map { (sh, m) ->
                    buildJsonObject {
                        put("date", sh.date); put("present", m.lessons.all { it }); put("isExcused", m.isExcused)
                        put("status", if (m.lessons.all { it }) "Geldi" else "Gelmedi")
                        put("lessonsPresent", m.lessons.count { it }); put("lessonsTotal", m.lessons.size)
                    }
                }))
                put("exams", JsonArray(grades.map { (x, g) ->
                    buildJsonObject { put("id", x.id); put("title", x.title); put("date", x.date); put("attended", g.attended); put("grade", g.grade); put("isRetake", g.isRetake) }
                }))
                grades.mapNotNull { it.second.grade }.takeIf { it.isNotEmpty() }?.let { put("averageGrade", it.average()) }
            }
        }))
        put("invoiceSummary", buildJsonObject {
            put("total", invoices.money(inv.sumOf(invoices::total))); put("paidAmount", invoices.money(inv.sumOf(invoices::paid)))
            put("remainingAmount", invoices.money(inv.sumOf(invoices::remaining)))
        })
        put("invoices", JsonArray(inv.map { i ->
            buildJsonObject {
                put("id", i.id); put("invoiceId", i.code); put("title", i.title); put("date", i.createdAt.take(10))
                put("status", invoices.status(i)); put("statusText", invoices.statusText(i)); put("total", invoices.total(i))
                put("paidAmount", invoices.paid(i)); put("remainingAmount", invoices.remaining(i))
                put("payments", JsonArray(invoices.paymentsOf(i.id).map { pay ->
                    buildJsonObject { put("id", pay.id); put("date", pay.at.take(10)); put("amount", pay.amount); put("note", pay.note) }
                }))
            }
        }))
        val history = dcoin.studentHistory(id)
        put("dcoin", buildJsonObject {
            put("balance", dcoin.studentBalance(id))
            put("totalLifetimeEarned", history.sumOf { (e, _) -> maxOf(0.0, dcoin.studentDelta(e)) })
            put("history", JsonArray(history.reversed().map { (e, after) ->
                buildJsonObject {
                    put("id", e.id); put("date", e.at.take(10)); put("createdAt", e.at); put("type", e.type); put("typeText", e.type)
                    put("amount", dcoin.studentDelta(e)); put("reason", e.reason); put("className", e.className)
                    put("balanceAfter", after.toString())
                }
            }))
        })
    }
}
