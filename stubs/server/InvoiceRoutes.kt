// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/invoices/* (invoices, payments, completion, deposits, excluded days, prices)
// and the print page /Invoices/Print/{id}, computed from InvoicesData.
package standin

import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.LocalDate

@Serializable
data class InvoiceRow(
    val id: Int, val invoiceId: String, val user: String?, val writerName: String?, val writerUsername: String?,
    val cashier: String?, val title: String, val client: String, val status: String, val statusText: String,
    val paidDate: String?, val total: Double, val nagt: Double, val bankKarty: Double, val depozit: Double,
    val printUrl: String, val canEdit: Boolean, val canDelete: Boolean,
)

@Serializable
data class InvoicePage<T>(val total: Int, val items: List<T>)

@Serializable
data class DepositView(val id: Int = 0, val remainingAmount: Double = 0.0, val depositAmount: Double = 0.0, val usedAmount: Double = 0.0, val disabled: Boolean = false)

@Serializable
data class PaymentView(val id: Int, val amount: Double, val paymentType: Int, val paymentTypeName: String, val note: String?, val crDateTime: String, val canDelete: Boolean)

@Serializable
data class InvoiceDetail(
    val id: Int, val invoiceId: String, val title: String, val clientId: Int, val clientName: String,
    val writerName: String?, val writerUsername: String?, val createdAt: String,
    val taxName1: String, val taxRate1: Double, val taxName2: String, val taxRate2: Double,
    val priceBeforeTax: Double, val total: Double, val status: String, val statusText: String,
    val itemName: String, val classId: Int, val className: String?, val classStudentId: Int,
    val startDate: String?, val endDate: String?, val canEdit: Boolean, val canEditTerms: Boolean,
    val canTransact: Boolean, val canAdmin: Boolean, val deposit: DepositView, val payments: List<PaymentView>,
)

@Serializable
data class NewPayment(val amount: Double, val paymentType: Int, val note: String = "")

@Serializable
data class InvoiceTerms(
    val title: String, val itemName: String, val priceBeforeTax: Double,
    val taxName1: String = "", val taxRate1: Double = 0.0, val taxName2: String = "", val taxRate2: Double = 0.0,
    val newPayments: List<NewPayment> = emptyList(), val payments: List<NewPayment> = emptyList(),
)

@Serializable
data class ClassStudentInit(
    val classStudentId: Int, val classId: Int, val className: String, val clientId: Int, val clientName: String,
    val subjectName: String?, val basePrice: Double, val calculatedPrice: Double, val defaultTitle: String,
    val defaultItemName: String, val startDate: String?, val endDate: String?, val canTransact: Boolean, val deposit: DepositView,
)

@Serializable
data class CreatedInvoice(val success: Boolean, val id: Int, val classId: Int)

@Serializable
data class DepositRange(val depositStart: String, val depositEnd: String)

@Serializable
data class DepositPreviewView(
    val depositAmount: Double, val totalWorkingDays: Int, val daysToRemove: Int, val excludedInRange: Int,
    val totalPaid: Double, val total: Double, val message: String?,
)

@Serializable
data class Amounts(val depositAmount: Double, val cashbackAmount: Double)

@Serializable
data class ExcludedDayView(val id: Int, val date: String, val dateFormatted: String, val reason: String?)

@Serializable
data class NewExcludedDay(val date: String? = null, val startDate: String? = null, val endDate: String? = null, val description: String = "")

@Serializable
data class PriceRow(val id: Int, val subjectId: Int, val name: String, val description: String?, val price: Double, val quantity: Int, val canEdit: Boolean)

@Serializable
data class PriceInput(val subjectId: Int, val price: Double, val description: String = "")

@Serializable
data class SubjectChoice(val id: Int, val name: String)

val paymentTypeNames = mapOf(1 to "Nagt", 2 to "Bank karty", 3 to "Hasaplaşyk hasaby", 4 to "Depozit")

/** The logged-in staff account, which must hold [permission] (admins hold every one); 403 otherwise. */
fun ApplicationCall.requireInvoiceRight(store: Store, permission: String): Account =
    requireKind(store, Kind.STAFF).also {
        if (!store.hasInvoiceRight(it, permission)) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    }

fun Store.hasInvoiceRight(a: Account, permission: String) = "Admin" in a.roles || permission in permissionsOf(a)

/** The enrolment an invoice is for, and its class; null once the classes area no longer holds them. */
fun Store.enrolmentOf(i: Invoice): Enrolment? = classes.enrolments.firstOrNull { it.id == i.classStudentId }

fun Store.classOf(e: Enrolment?): SchoolClass? = e?.let { classes.classes.firstOrNull { c -> c.id == it.classId } }

fun Store.invoiceClient(studentId: Int?): String =
    studentId?.let { students.student(it)?.fullName ?: accounts.firstOrNull { a -> a.studentId == it }?.name } ?: "#${studentId ?: 0}"

fun Store.priceSubjectName(subjectId: Int): String = references.subjects.find(subjectId)?.name ?: "#$subjectId"

/** The lessons an enrolment pays for: from joining (or the class's start) to leaving (or the class's end). */
private fun Store.period(e: Enrolment?): Pair<String?, String?> = classOf(e).let { c -> (e?.startDate ?: c?.startDate) to (e?.endDate ?: c?.endDate) }

private fun ApplicationCall.intParam(name: String): Int =
    parameters[name]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Bad $name")

private fun date(text: String?, what: String): LocalDate =
    runCatching { LocalDate.parse(text!!.take(10)) }.getOrElse { throw ApiException(400, "BAD_REQUEST", "$what: sene nädogry") }

private fun Store.row(i: Invoice, a: Account): InvoiceRow = with(invoices) {
    val pays = paymentsOf(i.id)
    fun sumOf(vararg types: Int) = money(pays.filter { it.paymentType in types }.sumOf { it.amount })
    val writer = account(i.writer)
    InvoiceRow(
        i.id, i.code, writer?.login, writer?.name, writer?.login, pays.lastOrNull()?.writer?.let(::account)?.name,
        i.title, invoiceClient(enrolmentOf(i)?.studentId), status(i), statusText(i),
        pays.maxOfOrNull { it.at }?.take(10), total(i), sumOf(1), sumOf(2, 3), sumOf(4),
        "/Invoices/Print/${i.id}", hasInvoiceRight(a, "InvoicesView"), hasInvoiceRight(a, "InvoicesManage"),
    )
}

private fun InvoicesData.depositView(studentId: Int): DepositView =
    depositOf(studentId)?.let {
        DepositView(it.id, if (it.disabled) 0.0 else money(it.depositAmount - it.usedAmount), it.depositAmount, it.usedAmount, it.disabled)
    } ?: DepositView()

private fun Store.detail(i: Invoice, a: Account): InvoiceDetail = with(invoices) {
    val manage = hasInvoiceRight(a, "InvoicesManage")
    val writer = account(i.writer)
    val e = enrolmentOf(i)
    val (start, end) = period(e)
    InvoiceDetail(
        i.id, i.code, i.title, e?.studentId ?: 0, invoiceClient(e?.studentId), writer?.name, writer?.login, i.createdAt,
        i.taxName1, i.taxRate1, i.taxName2, i.taxRate2, i.priceBeforeTax, total(i), status(i), statusText(i),
        i.itemName, e?.classId ?: 0, classOf(e)?.name, i.classStudentId, start, end,
        canEdit = hasInvoiceRight(a, "InvoicesView"), canEditTerms = manage || paymentsOf(i.id).isEmpty(),
        canTransact = !i.completed, canAdmin = manage, deposit = depositView(e?.studentId ?: 0),
        payments = paymentsOf(i.id).map {
            PaymentView(it.id, it.amount, it.paymentType, paymentTypeNames[it.paymentType] ?: "—", it.note, it.at, manage)
        },
    )
}

/** Records [pays] on [i]: each amount positive, of a known type, together no more than what is left; deposit payments spend the student's deposit. */
private fun Store.addPayments(i: Invoice, pays: List<NewPayment>, a: Account) = with(invoices) {
    if (pays.isEmpty()) return
    if (pays.any { it.amount <= 0 || it.paymentType !in paymentTypeNames }) throw ApiException(400, "BAD_REQUEST", "Töleg nädogry")
    if (i.completed) throw ApiException(400, "BAD_REQUEST", "Faktura tamamlandy")
    if (money(pays.sumOf { it.amount }) > remaining(i)) throw ApiException(400, "BAD_REQUEST", "Töleg galan mukdardan (${remaining(i)} TMT) köp")
    val fromDeposit = money(pays.filter { it.paymentType == 4 }.sumOf { it.amount })
    if (fromDeposit > 0) {
        val d = depositOf(enrolmentOf(i)?.studentId ?: 0)?.takeIf { !it.disabled && money(it.depositAmount - it.usedAmount) >= fromDeposit }
            ?: throw ApiException(400, "BAD_REQUEST", "Depozitde ýeterlik pul ýok")
        d.usedAmount = money(d.usedAmount + fromDeposit)
    }
    pays.forEach { payments += Payment(nextId(), i.id, money(it.amount), it.paymentType, it.note.ifBlank { null }, Instant.now().toString(), a.id) }
}

/** The part of [i]'s lessons in [startText]..[endText], paid for and so passable to the deposit. */
private fun Store.preview(i: Invoice, startText: String?, endText: String?): DepositPreviewView = with(invoices) {
    val e = enrolmentOf(i)
    val days = InvoicesData.lessonDays(classOf(e)?.classDays.orEmpty())
    val (from, to) = period(e)
    val invStart = date(from, "Faktura")
    val invEnd = date(to, "Faktura")
    val start = maxOf(date(startText, "Başlangyç"), invStart)
    val end = minOf(date(endText, "Gutarýan"), invEnd)
    if (end.isBefore(start)) throw ApiException(400, "BAD_REQUEST", "Sene aralygy fakturanyň möhletinden daşarda")
    val totalDays = workingDays(invStart, invEnd, days)
    val remove = workingDays(start, end, days)
    val paid = paid(i)
    val amount = if (totalDays == 0) 0.0 else money(minOf(paid, total(i) * remove / totalDays))
    DepositPreviewView(amount, totalDays, remove, excludedIn(start, end, days), paid, total(i),
        if (paid == 0.0) "Töleg ýok: depozite geçiriljek pul ýok" else null)
}

/** What a new invoice for enrolment [e] starts from: its subject's price, for the share of lessons left when the student joined. */
private fun Store.initFor(e: Enrolment): ClassStudentInit = with(invoices) {
    val c = classes.klass(e.classId)
    val base = c.subjectId?.let { id -> prices.firstOrNull { it.subjectId == id } }?.price ?: 0.0
    val days = InvoicesData.lessonDays(c.classDays)
    val (start, end) = period(e)
    val all = workingDays(date(c.startDate, "Synp"), date(c.endDate, "Synp"), days)
    val mine = workingDays(date(start, "Synp"), date(end, "Synp"), days)
    val subject = c.subjectId?.let(::priceSubjectName)
    ClassStudentInit(
        e.id, c.id, c.name, e.studentId, invoiceClient(e.studentId), subject, base,
        if (all == 0) base else money(base * mine / all), "${c.name} — okuw tölegi", subject ?: c.name,
        start, end, true, depositView(e.studentId),
    )
}

fun Route.invoiceRoutes(store: Store) {
    val data = store.invoices
    route("/api/admin/invoices") {
        get {
            val a = call.requireInvoiceRight(store, "InvoicesView")
            val page = call.parameters["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = call.parameters["pageSize"]?.toIntOrNull()?.coerceIn(1, 500) ?: 50
            val q = call.parameters["search"]?.trim().orEmpty()
            val rows = synchronized(data) {
                data.invoices.sortedByDescending { it.id }.map { store.row(it, a) }
                    .filter { q.isEmpty() || listOf(it.invoiceId, it.client, it.title, it.id.toString()).any { s -> s.contains(q, ignoreCase = true) } }
            }
            call.respond(InvoicePage(rows.size, rows.drop((page - 1) * size).take(size)))
        }
        get("/{id}") {
            val a = call.requireInvoiceRight(store, "InvoicesView")
            call.respond(synchronized(data) { store.detail(data.invoice(call.intParam("id")), a) })
        }
        put("/{id}") {
            val a = call.requireInvoiceRight(store, "InvoicesView")
            val req = call.receive<InvoiceTerms>()
            synchronized(data) {
                val i = data.invoice(call.intParam("id"))
                val terms = listOf(req.title, req.itemName, req.priceBeforeTax, req.taxName1, req.taxRate1, req.taxName2, req.taxRate2)
                if (terms != listOf(i.title, i.itemName, i.priceBeforeTax, i.taxName1, i.taxRate1, i.taxName2, i.taxRate2)) {
                    if (!store.detail(i, a).canEditTerms) throw ApiException(403, "FORBIDDEN", "Şertleri üýtgetmäge rugsat ýok")
                    if (req.title.isBlank() || req.priceBeforeTax <= 0) throw ApiException(400, "BAD_REQUEST", "Ady we bahasy hökmany")
                    i.title = req.title; i.itemName = req.itemName; i.priceBeforeTax = req.priceBeforeTax
                    i.taxName1 = req.taxName1; i.taxRate1 = req.taxRate1; i.taxName2 = req.taxName2; i.taxRate2 = req.taxRate2
                }
                store.addPayments(i, req.newPayments, a)
            }
            call.respond(ApiMessage(message = "Faktura ýatda saklandy"))
        }
        delete("/{id}") {
            call.requireInvoiceRight(store, "InvoicesManage")
            synchronized(data) {
                val i = data.invoice(call.intParam("id"))
                data.invoices.remove(i)
                data.payments.removeAll { it.invoiceId == i.id }
            }
            call.respond(ApiMessage(message = "Faktura pozuldy"))
        }
        get("/class-student/{classStudentId}") {
            call.requireInvoiceRight(store, "InvoicesView")
            call.respond(synchronized(data) { store.initFor(store.classes.enrolment(call.intParam("classStudentId"))) })
        }
        post("/class-student/{classStudentId}") {
            val a = call.requireInvoiceRight(store, "InvoicesView")
            val req = call.receive<InvoiceTerms>()
            val created = synchronized(data) {
                val e = store.classes.enrolment(call.intParam("classStudentId"))
                if (data.invoices.any { it.classStudentId == e.id }) throw ApiException(400, "BAD_REQUEST", "Bu okuwçynyň bu synp üçin fakturasy eýýäm bar")
                if (req.title.isBlank() || req.priceBeforeTax <= 0) throw ApiException(400, "BAD_REQUEST", "Ady we bahasy hökmany")
                val id = data.nextId()
                val i = Invoice(id, "F-%d-%04d".format(LocalDate.now().year, id), e.id, req.title, req.itemName, req.priceBeforeTax,
                    req.taxName1, req.taxRate1, req.taxName2, req.taxRate2, a.id, Instant.now().toString())
                data.invoices += i
                try { store.addPayments(i, req.payments, a) } catch (x: ApiException) { data.invoices.remove(i); throw x }
                CreatedInvoice(true, id, e.classId)
            }
            call.respond(created)
        }
        delete("/payments/{paymentId}") {
            call.requireInvoiceRight(store, "InvoicesManage")
            synchronized(data) {
                val p = data.payments.firstOrNull { it.id == call.intParam("paymentId") }
                    ?: throw ApiException(404, "NOT_FOUND", "Töleg tapylmady")
                if (p.paymentType == 4) data.depositOf(store.enrolmentOf(data.invoice(p.invoiceId))?.studentId ?: 0)?.let { it.usedAmount = data.money(maxOf(0.0, it.usedAmount - p.amount)) }
                data.payments.remove(p)
            }
            call.respond(ApiMessage(message = "Töleg pozuldy"))
        }
        post("/{id}/set-completed") {
            call.requireInvoiceRight(store, "InvoicesManage")
            synchronized(data) { data.invoice(call.intParam("id")).completed = true }
            call.respond(ApiMessage(message = "Tamamlandy"))
        }
        post("/{id}/set-not-completed") {
            call.requireInvoiceRight(store, "InvoicesManage")
            synchronized(data) { data.invoice(call.intParam("id")).completed = false }
            call.respond(ApiMessage(message = "Tamamlanmadyk"))
        }
        get("/{id}/preview-deposit") {
            call.requireInvoiceRight(store, "InvoicesManage")
            call.respond(synchronized(data) { store.preview(data.invoice(call.intParam("id")), call.parameters["start"], call.parameters["end"]) })
        }
        post("/{id}/pass-to-deposit") {
            call.requireInvoiceRight(store, "InvoicesManage")
            val req = call.receive<DepositRange>()
            val amount = synchronized(data) {
                val i = data.invoice(call.intParam("id"))
                if (data.deposits.any { it.invoiceId == i.id }) throw ApiException(400, "BAD_REQUEST", "Bu faktura eýýäm depozite geçirildi")
                val p = store.preview(i, req.depositStart, req.depositEnd)
                if (p.depositAmount <= 0) throw ApiException(400, "BAD_REQUEST", p.message ?: "Depozite geçiriljek pul ýok")
                data.deposits += Deposit(data.nextId(), store.enrolmentOf(i)?.studentId ?: 0, i.id, p.depositAmount)
                p.depositAmount
            }
            call.respond(Amounts(amount, 0.0))
        }
        post("/deposits/{depositId}/cashback") {
            call.requireInvoiceRight(store, "InvoicesManage")
            val back = synchronized(data) {
                val d = data.deposits.firstOrNull { it.id == call.intParam("depositId") }
                    ?: throw ApiException(404, "NOT_FOUND", "Depozit tapylmady")
                val left = data.money(d.depositAmount - d.usedAmount)
                if (d.disabled || left <= 0) throw ApiException(400, "BAD_REQUEST", "Depozitde pul galmady")
                d.disabled = true
                Amounts(d.depositAmount, left)
            }
            call.respond(back)
        }
        route("/excluded-days") {
            get {
                call.requireInvoiceRight(store, "InvoicesView")
                call.respond(synchronized(data) {
                    data.excludedDays.sortedBy { it.date }.map {
                        ExcludedDayView(it.id, it.date, LocalDate.parse(it.date).let { d -> "%02d.%02d.%d".format(d.dayOfMonth, d.monthValue, d.year) }, it.reason)
                    }
                })
            }
            post {
                call.requireInvoiceRight(store, "InvoicesManage")
                val req = call.receive<NewExcludedDay>()
                val from = date(req.date ?: req.startDate, "Sene")
                val to = if (req.date != null) from else date(req.endDate, "Sene")
                if (to.isBefore(from) || to.isAfter(from.plusDays(366))) throw ApiException(400, "BAD_REQUEST", "Sene aralygy nädogry")
                val added = synchronized(data) {
                    generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }
                        .filter { d -> data.excludedDays.none { it.date == d.toString() } }
                        .map { ExcludedDay(data.nextId(), it.toString(), req.description.ifBlank { null }) }
                        .toList().also { data.excludedDays += it }
                }
                call.respond(ApiMessage(message = "${added.size} gün goşuldy"))
            }
            delete("/{id}") {
                call.requireInvoiceRight(store, "InvoicesManage")
                synchronized(data) {
                    if (!data.excludedDays.removeIf { it.id == call.intParam("id") }) throw ApiException(404, "NOT_FOUND", "Gün tapylmady")
                }
                call.respond(ApiMessage(message = "Aýryldy"))
            }
        }
        route("/prices") {
            get {
                val a = call.requireInvoiceRight(store, "InvoicesView")
                val page = call.parameters["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val size = call.parameters["pageSize"]?.toIntOrNull()?.coerceIn(1, 500) ?: 50
                val q = call.parameters["search"]?.trim().orEmpty()
                val rows = synchronized(data) {
                    data.prices.map { PriceRow(it.id, it.subjectId, store.priceSubjectName(it.subjectId), it.description, it.price, it.quantity, store.hasInvoiceRight(a, "InvoicesManage")) }
                        .filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }.sortedBy { it.name }
                }
                call.respond(InvoicePage(rows.size, rows.drop((page - 1) * size).take(size)))
            }
            get("/subjects") {
                call.requireInvoiceRight(store, "InvoicesView")
                val priceId = call.parameters["priceId"]?.toIntOrNull() ?: 0
                call.respond(synchronized(data) {
                    val own = data.prices.firstOrNull { it.id == priceId }?.subjectId
                    store.subjectIds().filter { id -> id == own || data.prices.none { it.subjectId == id } }.map { SubjectChoice(it, store.priceSubjectName(it)) }
                })
            }
            post {
                call.requireInvoiceRight(store, "InvoicesManage")
                val req = call.receive<PriceInput>()
                val id = synchronized(data) {
                    checkPrice(store, req, null)
                    data.nextId().also { data.prices += Price(it, req.subjectId, req.price, req.description.ifBlank { null }) }
                }
                call.respond(ApiMessage(message = "Nyrh goşuldy", id = id))
            }
            put("/{id}") {
                call.requireInvoiceRight(store, "InvoicesManage")
                val req = call.receive<PriceInput>()
                synchronized(data) {
                    val p = data.prices.firstOrNull { it.id == call.intParam("id") } ?: throw ApiException(404, "NOT_FOUND", "Nyrh tapylmady")
                    checkPrice(store, req, p.id)
                    p.subjectId = req.subjectId; p.price = req.price; p.description = req.description.ifBlank { null }
                }
                call.respond(ApiMessage(message = "Nyrh üýtgedildi"))
            }
            delete("/{id}") {
                call.requireInvoiceRight(store, "InvoicesManage")
                synchronized(data) {
                    if (!data.prices.removeIf { it.id == call.intParam("id") }) throw ApiException(404, "NOT_FOUND", "Nyrh tapylmady")
                }
                call.respond(ApiMessage(message = "Nyrh pozuldy"))
            }
        }
    }
    get("/Invoices/Print/{id}") {
        val a = call.requireInvoiceRight(store, "InvoicesView")
        val d = synchronized(data) { store.detail(data.invoice(call.intParam("id")), a) }
        val paid = d.payments.sumOf { it.amount }
        val html = buildString {
            append("<html><head><meta charset=\"utf-8\"><title>Faktura ${d.invoiceId}</title></head><body>")
            append("<h1>Faktura ${d.invoiceId}</h1><p>${d.clientName} — ${d.title}</p><p>${d.itemName}: ${d.priceBeforeTax} TMT</p>")
            d.payments.forEach { append("<p>${it.crDateTime.take(10)} ${it.paymentTypeName}: ${it.amount} TMT</p>") }
            append("<p>Jemi: ${d.total} TMT; tölenen: ${data.money(paid)} TMT; galan: ${data.money(maxOf(0.0, d.total - paid))} TMT</p></body></html>")
        }
        call.response.header(HttpHeaders.ContentDisposition, ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "faktura_${d.invoiceId}.html").toString())
        call.respondText(html, ContentType.Text.Html)
    }
}

/** Subjects that may carry a price: the references' subjects in use. */
fun Store.subjectIds(): List<Int> = references.subjects.all.filter { !it.disabled }.map { it.id }

private fun checkPrice(store: Store, req: PriceInput, ownId: Int?) {
    if (req.subjectId !in store.subjectIds()) throw ApiException(400, "BAD_REQUEST", "Ders saýlaň")
    if (req.price <= 0) throw ApiException(400, "BAD_REQUEST", "Bahasy noldan uly bolmaly")
    if (store.invoices.prices.any { it.subjectId == req.subjectId && it.id != ownId }) throw ApiException(400, "BAD_REQUEST", "Bu dersiň nyrhy eýýäm bar")
}
