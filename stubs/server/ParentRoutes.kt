// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/parent/* (parent portal): change-password, the overview of the logged-in parent's children, a
// child's classes, invoices and Dcoin, the Dcoin ranking, the parent's premium balance, QR and transfers to a
// child, a child's spending, and the parent's photo. Only the parent's own children are served.
package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.time.LocalDate

/** A premium (TMT) transfer from a parent to a child, applied once per [operationId]. */
data class PremiumTransfer(val operationId: String, val parentId: String, val studentId: Int, val amountTmt: Double, val at: String)

/** The parent portal's own writes: premium transfers and parents' photos. */
class ParentPortalData {
    val transfers = mutableListOf<PremiumTransfer>()
    val avatars = mutableMapOf<String, String>()
}

@Serializable
data class PremiumTransferBody(val studentId: Int, val amountTmt: Double, val operationId: String)

private const val PARENT_QR_SECONDS = 90

fun Route.parentRoutes(store: Store) {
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
                put("items", JsonArray(store.parentPortal.transfers.filter { it.studentId == id }.map { t ->
                    buildJsonObject {
                        put("at", t.at); put("source", "Premium"); put("type", "Transfer"); put("amount", t.amountTmt)
                        put("currency", "TMT"); put("isIncome", true)
                    }
                }))
            })
        }
        get("/children/{id}/dcoin-ranking") {
            val p = call.requireKind(store, Kind.PARENT)
            call.respond(store.dcoinRanking(call.ownChild(p)))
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
            if (call.receiveForm().files.values.none { it.third.isNotEmpty() }) throw ApiException(400, "NO_FILE", "No photo was sent")
            val url = "/uploads/parents/${p.id}-${System.currentTimeMillis()}.jpg"
            synchronized(store.parentPortal) { store.parentPortal.avatars[p.id] = url }
            call.respond(buildJsonObject { put("success", true); put("avatarUrl", url) })
        }
    }
}

/** The {id} of the path, which must be one of [parent]'s children (403 otherwise). */
private fun ApplicationCall.ownChild(parent: Account): Int {
    val id = parameters["id"]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Bad child id")
    if (id !in parent.childStudentIds) throw ApiException(403, "FORBIDDEN", "Not your child")
    return id
}

private fun Store.loginOfStudent(id: Int): String = accounts.firstOrNull { it.studentId == id }?.login ?: "st_$id"

/** The parent's premium: the seed's movements, less what was sent to the children. */
fun Store.parentPremium(p: Account): Double = invoices.money(
    p.premiumHistory.sumOf { if (it.isIncome) it.amountTmt else -it.amountTmt } -
        parentPortal.transfers.filter { it.parentId == p.id }.sumOf { it.amountTmt })

fun Store.childPremium(studentId: Int): Double = invoices.money(parentPortal.transfers.filter { it.studentId == studentId }.sumOf { it.amountTmt })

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

/** Coins earned (incoming entries) since the season's start, ranked across all students; the child's place marked. */
fun Store.dcoinRanking(studentId: Int): JsonObject {
    val seasonStart = LocalDate.now().withDayOfYear(1).toString()
    val earned = dcoin.students().associate { h ->
        h.id to dcoin.ledger.filter { it.studentId == h.id && it.at >= seasonStart }.sumOf { maxOf(0.0, dcoin.studentDelta(it)) }
    }
    val ranked = earned.entries.sortedByDescending { it.value }
    val mine = ranked.indexOfFirst { it.key == studentId }
    return buildJsonObject {
        put("season", LocalDate.now().year.toString()); put("seasonStart", seasonStart)
        put("centre", buildJsonObject {
            put("total", ranked.size); put("myPlace", mine + 1); put("myEarned", earned[studentId] ?: 0.0)
            if (mine > 0) { put("nextPlaceEarned", ranked[mine - 1].value); put("toNextPlace", ranked[mine - 1].value - ranked[mine].value) }
            put("entries", JsonArray(ranked.take(10).mapIndexed { i, (id, v) ->
                buildJsonObject {
                    put("place", i + 1); put("studentId", id); put("name", students.student(id)?.fullName ?: dcoin.studentName(id) ?: "#$id")
                    put("earned", v); put("isMe", id == studentId)
                }
            }))
        })
    }
}
