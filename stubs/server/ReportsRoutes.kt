// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/reports/* (attendance, books, daily invoices, unpaid students, duplicate cards, filters,
// Excel export) and /api/admin/sms/send-bulk, every figure computed from the classes, students and invoices data.
package standin

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Serializable
data class AbsenceSmsBody(val studentId: Int, val classId: Int? = null, val phone: String, val message: String)

@Serializable
data class BulkSmsRecipientBody(val phone: String, val recipientName: String, val message: String, val studentId: Int? = null)

@Serializable
data class BulkSmsBody(val category: String, val classId: Int? = null, val recipients: List<BulkSmsRecipientBody>)

@Serializable
data class MergeStudentsBody(val primaryStudentId: Int, val secondaryStudentId: Int, val deleteSecondary: Boolean)

fun Route.reportsRoutes(store: Store) {
    route("/api/admin/reports") {
        get("/stages-filter") { call.reportStaff(store); call.respond(store.stageOptions()) }
        get("/branches-filter") { call.reportStaff(store); call.respond(store.branchOptions()) }
        get("/attendances") {
            call.reportStaff(store, "AcademicReports")
            val date = call.dateParam("date")
            val toDate = call.request.queryParameters["toDate"]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: date
            call.respond(store.attendanceReport(date, toDate, call.intQuery("stageId")))
        }
        get("/attendances/absent") {
            call.reportStaff(store, "AcademicReports")
            call.respond(store.absentByDate(call.dateParam("date")))
        }
        get("/attendances/student/{id}") {
            call.reportStaff(store, "AcademicReports")
            call.respond(store.studentAttendanceHistory(call.parameters["id"]!!.toInt(), call.intQuery("classId")))
        }
        post("/attendances/send-sms") {
            call.reportStaff(store, "AcademicReports")
            val body = call.receive<AbsenceSmsBody>()
            if (body.phone.isBlank() || body.message.isBlank()) throw ApiException(400, "BAD_REQUEST", "Phone and message are required")
            store.sms.enqueue(body.phone, null, body.message, "Absence", body.studentId, body.classId)
            call.respond(ApiMessage(true, "SMS queued"))
        }
        get("/books") {
            call.reportStaff(store, "AcademicReports")
            call.respond(store.booksReport(call.intQuery("stageId")))
        }
        get("/invoices") {
            call.reportStaff(store, "InvoicesView")
            val q = call.request.queryParameters
            val date = call.dateParam("date")
            val to = q["toDate"]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: date
            call.respond(store.dailyInvoices(date, to, q["mode"] ?: "payment_date", q["search"]))
        }
        get("/unpaid-students") {
            call.reportStaff(store, "InvoicesView")
            val q = call.request.queryParameters
            call.respond(store.unpaidStudents(call.intQuery("stageId"), call.intQuery("branchId"), q["status"] ?: "all", q["period"] ?: "stage", q["search"]))
        }
        get("/duplicate-cards") {
            call.reportStaff(store, "StudentsManage")
            call.respond(store.duplicateCards())
        }
        post("/duplicate-cards/merge") {
            call.reportStaff(store, "StudentsManage")
            val body = call.receive<MergeStudentsBody>()
            store.mergeStudents(body.primaryStudentId, body.secondaryStudentId, body.deleteSecondary)
            call.respond(ApiMessage(true, "Merged"))
        }
        delete("/duplicate-cards/{id}") {
            call.reportStaff(store, "StudentsManage")
            store.deleteStudentCard(call.parameters["id"]!!.toInt())
            call.respond(ApiMessage(true, "Deleted"))
        }
        get("/{report}/export") {
            call.reportStaff(store)
            val rows = store.exportRows(call.parameters["report"]!!, call)
            call.respondBytes(xlsx(rows), ContentType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
        }
    }
    post("/api/admin/sms/send-bulk") {
        call.reportStaff(store, "SmsManage")
        val body = call.receive<BulkSmsBody>()
        if (body.recipients.isEmpty()) throw ApiException(400, "BAD_REQUEST", "No recipients")
        body.recipients.forEach { store.sms.enqueue(it.phone, it.recipientName, it.message, body.category, it.studentId, body.classId) }
        call.respond(ApiMessage(true, "${body.recipients.size} SMS queued"))
    }
}

/** Staff only; with [permission], admins or holders of that permission. */
internal fun ApplicationCall.reportStaff(store: Store, permission: String? = null): Account {
    val a = requireKind(store, Kind.STAFF)
    if (permission != null && "Admin" !in a.roles && permission !in store.permissionsOf(a))
        throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    return a
}

internal fun ApplicationCall.intQuery(name: String): Int? = request.queryParameters[name]?.toIntOrNull()

internal fun ApplicationCall.dateParam(name: String): LocalDate =
    request.queryParameters[name]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: LocalDate.now()

internal fun pct(part: Int, whole: Int): Double = if (whole == 0) 0.0 else Math.round(part * 1000.0 / whole) / 10.0

private fun Store.teacherName(c: SchoolClass): String? = c.mainTeacher?.let { account(it)?.name }

private fun Store.subjectName(c: SchoolClass): String? = c.subjectId?.let { references.subjects.find(it)?.name }

private fun Store.studentName(id: Int): String = students.student(id)?.fullName ?: "#$id"

/** Whether [c] has a lesson on [d]: odd = Mon/Wed/Fri, even = Tue/Thu/Sat, everyday = Mon–Sat, within its dates. */
private fun SchoolClass.meetsOn(d: LocalDate): Boolean {
    if (d < LocalDate.parse(startDate) || d > LocalDate.parse(endDate)) return false
    val dow = d.dayOfWeek
    return when (classDays) {
        "odd" -> dow in setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY)
        "even" -> dow in setOf(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SATURDAY)
        else -> dow != DayOfWeek.SUNDAY
    }
}

private fun Store.classesOfStage(stageId: Int?): List<SchoolClass> =
    classes.classes.filter { stageId == null || it.stageId == stageId }

private fun Store.sheetsIn(c: SchoolClass, from: LocalDate, to: LocalDate): List<AttendanceSheet> =
    classes.attendances.filter { it.classId == c.id && LocalDate.parse(it.date) in from..to }.sortedBy { it.date }

/** Lessons [studentId] missed in [c] up to [to], and how many of the last ones in a row were missed. */
private fun Store.absences(c: SchoolClass, studentId: Int, to: LocalDate): Pair<Int, Int> {
    val lessons = classes.attendances.filter { it.classId == c.id && LocalDate.parse(it.date) <= to }.sortedBy { it.date }
        .flatMap { s -> s.marks.firstOrNull { it.studentId == studentId }?.lessons.orEmpty() }
    return lessons.count { !it } to lessons.takeLastWhile { !it }.size
}

private fun Store.readySms(studentId: Int, c: SchoolClass, missed: Int): String =
    "Hormatly ene-ata, ${studentName(studentId)} ${c.name} sapagyna $missed gezek gatnaşmady."

private fun Store.absenceRow(c: SchoolClass, studentId: Int, to: LocalDate): JsonObject? {
    val (total, consecutive) = absences(c, studentId, to)
    if (total == 0) return null
    val s = students.student(studentId)
    val sent = sms.messages.filter { it.category == "Absence" && it.studentId == studentId }
    return buildJsonObject {
        put("studentId", studentId); put("studentName", studentName(studentId))
        put("phone", s?.mobilePhone); put("parentPhone", s?.phone2?.ifBlank { null } ?: s?.mobilePhone)
        put("parentName", s?.parentName); put("classId", c.id); put("className", c.name); put("teacherName", teacherName(c))
        put("consecutiveAbsentLessons", consecutive); put("totalAbsences", total)
        put("readySmsText", readySms(studentId, c, total)); put("smsSent", sent.isNotEmpty())
        put("lastSmsDate", sent.lastOrNull()?.createdAt?.take(10))
    }
}

fun Store.attendanceReport(from: LocalDate, to: LocalDate, stageId: Int?): JsonObject {
    val scope = classesOfStage(stageId)
    val due = scope.filter { it.meetsOn(from) }
    val takenIds = classes.attendances.filter { LocalDate.parse(it.date) == from }.map { it.classId }.toSet()
    fun status(c: SchoolClass) = buildJsonObject {
        val sheet = classes.attendances.firstOrNull { it.classId == c.id && LocalDate.parse(it.date) == from }
        put("classId", c.id); put("className", c.name); put("classDays", c.classDays); put("teacherName", teacherName(c))
        put("subjectName", subjectName(c)); put("isTaken", sheet != null); put("totalStudents", classes.activeIn(c.id).size)
        put("presentCount", sheet?.marks?.count { m -> m.lessons.any { it } }); put("timeTaken", sheet?.date)
    }
    var present = 0; var absent = 0
    val classRows = scope.mapNotNull { c ->
        val sheets = sheetsIn(c, from, to)
        if (sheets.isEmpty()) return@mapNotNull null
        val marks = sheets.flatMap { s -> s.marks.flatMap { it.lessons } }
        val p = marks.count { it }; val a = marks.size - p
        present += p; absent += a
        buildJsonObject {
            put("classId", c.id); put("className", c.name); put("classDays", c.classDays); put("teacherName", teacherName(c))
            put("subjectName", subjectName(c)); put("totalStudents", classes.activeIn(c.id).size); put("totalLessonsTracked", sheets.size)
            put("plannedLessons", c.weeks * 3); put("presentCount", p); put("absentCount", a)
            put("presentPercentage", pct(p, marks.size)); put("absentPercentage", pct(a, marks.size))
            put("averageAttendance", Math.round(p * 10.0 / sheets.size) / 10.0)
        }
    }
    val absenceRows = scope.flatMap { c -> classes.activeIn(c.id).mapNotNull { e -> absenceRow(c, e.studentId, to) } }
    return buildJsonObject {
        put("date", from.toString()); put("toDate", to.toString()); put("stageId", stageId)
        put("stageName", stageId?.let { id -> stageOptions().firstOrNull { it.id == id }?.name })
        put("dailySubmission", buildJsonObject {
            put("isStageMode", stageId != null); put("targetDate", from.toString())
            put("totalActiveClasses", due.size); put("expectedTotalSessions", due.size)
            put("takenCount", due.count { it.id in takenIds }); put("notTakenCount", due.count { it.id !in takenIds })
            put("takenClasses", JsonArray(due.filter { it.id in takenIds }.map(::status)))
            put("notTakenClasses", JsonArray(due.filter { it.id !in takenIds }.map(::status)))
        })
        put("overallSummary", buildJsonObject {
            put("totalEntries", present + absent); put("presentCount", present); put("absentCount", absent)
            put("presentPercentage", pct(present, present + absent)); put("absentPercentage", pct(absent, present + absent))
        })
        put("classes", JsonArray(classRows))
        put("consecutiveAbsences", JsonArray(absenceRows.filter { (it["consecutiveAbsentLessons"] as JsonPrimitive).content.toInt() >= 2 }))
        put("threeAbsencesStudents", JsonArray(absenceRows.filter { (it["totalAbsences"] as JsonPrimitive).content.toInt() >= 3 }))
    }
}

fun Store.absentByDate(date: LocalDate): JsonObject {
    val sheets = classes.attendances.filter { LocalDate.parse(it.date) == date }
    val rows = sheets.mapNotNull { sheet ->
        val c = classes.classes.firstOrNull { it.id == sheet.classId } ?: return@mapNotNull null
        val missing = sheet.marks.filter { m -> m.lessons.any { !it } }
        if (missing.isEmpty()) return@mapNotNull null
        buildJsonObject {
            put("classId", c.id); put("className", c.name); put("teacherName", teacherName(c)); put("attendanceId", sheet.id)
            put("subjectName", subjectName(c)); put("shiftName", c.shiftId?.let { references.shifts.find(it)?.name })
            put("studentCount", classes.activeIn(c.id).size)
            put("students", JsonArray(missing.map { m ->
                val s = students.student(m.studentId)
                val sent = sms.messages.lastOrNull { it.category == "Absence" && it.studentId == m.studentId && it.createdAt.startsWith(date.toString()) }
                buildJsonObject {
                    put("studentId", m.studentId); put("name", studentName(m.studentId))
                    put("mobilePhone", s?.mobilePhone); put("phone2", s?.phone2); put("parentName", s?.parentName)
                    put("notes", m.notes); put("isExcused", m.isExcused); put("smsSent", sent != null)
                    put("smsPhones", JsonArray(listOfNotNull(s?.mobilePhone?.ifBlank { null }, s?.phone2?.ifBlank { null }).map(::JsonPrimitive)))
                    put("isConsecutive", absences(c, m.studentId, date).second >= 2)
                    put("smsText", sent?.message ?: ""); put("readySmsText", readySms(m.studentId, c, absences(c, m.studentId, date).first))
                }
            }))
        }
    }
    return buildJsonObject {
        put("date", date.toString()); put("takenClassCount", sheets.size)
        put("absentCount", rows.sumOf { it["students"]!!.jsonArray.size }); put("classes", JsonArray(rows))
    }
}

fun Store.studentAttendanceHistory(studentId: Int, classId: Int?): JsonObject {
    val records = classes.attendances.filter { classId == null || it.classId == classId }.sortedBy { it.date }
        .flatMap { s -> s.marks.filter { it.studentId == studentId }.flatMap { m -> m.lessons.map { Triple(s.date, it, m) } } }
    val present = records.count { it.second }
    return buildJsonObject {
        put("studentId", studentId); put("studentName", studentName(studentId))
        put("className", classId?.let { id -> classes.classes.firstOrNull { it.id == id }?.name })
        put("totalLessons", records.size); put("presentCount", present); put("absentCount", records.size - present)
        put("attendancePercentage", pct(present, records.size))
        put("records", JsonArray(records.map { (date, ok, m) ->
            buildJsonObject {
                put("date", date); put("status", if (ok) "present" else "absent"); put("statusText", if (ok) "Geldi" else "Gelmedi")
                put("notes", m.notes); put("isExcused", m.isExcused)
            }
        }))
    }
}

/** A book per subject of the stage's classes that track books; students who were in a preceding class already have it. */
fun Store.booksReport(stageId: Int?): JsonObject {
    val scope = classesOfStage(stageId).filter { it.tracksBooks }
    data class ClassBooks(val c: SchoolClass, val enrolled: List<Enrolment>, val repeating: List<Enrolment>)
    val perClass = scope.map { c ->
        val enrolled = classes.activeIn(c.id)
        val repeating = enrolled.filter { e -> classes.enrolments.any { it.studentId == e.studentId && it.classId in c.precedingClassIds } }
        ClassBooks(c, enrolled, repeating)
    }
    fun title(c: SchoolClass) = subjectName(c) ?: c.name
    val byBook = perClass.groupBy { title(it.c) }
    val demand = byBook.map { (book, list) ->
        val enrolled = list.sumOf { it.enrolled.size }; val repeating = list.sumOf { it.repeating.size }
        val delivered = list.sumOf { cb -> cb.enrolled.count { it.hasBook } }
        buildJsonObject {
            put("bookTitle", book); put("levelType", if (list.all { it.c.precedingClassIds.isEmpty() }) "new" else "repeat")
            put("totalEnrolledStudents", enrolled); put("repeatingStudentsCount", repeating); put("netBooksNeeded", enrolled - repeating)
            put("quantityDelivered", delivered); put("quantityRemaining", maxOf(0, enrolled - repeating - delivered))
            put("classNames", JsonArray(list.map { JsonPrimitive(it.c.name) }))
            put("repeatingStudents", JsonArray(list.flatMap { cb -> cb.repeating.map { e ->
                buildJsonObject { put("studentId", e.studentId); put("studentName", studentName(e.studentId)); put("currentClassName", cb.c.name) }
            } }))
        }
    }
    val distribution = byBook.map { (book, list) ->
        val needed = list.sumOf { it.enrolled.size - it.repeating.size }; val given = list.sumOf { cb -> cb.enrolled.count { it.hasBook } }
        buildJsonObject {
            put("bookTitle", book); put("totalEnrolled", list.sumOf { it.enrolled.size }); put("totalBooksNeeded", needed)
            put("booksGivenCount", given); put("booksPendingCount", maxOf(0, needed - given)); put("progressPercentage", pct(given, needed))
            put("classNames", JsonArray(list.map { JsonPrimitive(it.c.name) }))
        }
    }
    val byClass = perClass.map { cb ->
        val needed = cb.enrolled.size - cb.repeating.size; val given = cb.enrolled.count { it.hasBook }
        buildJsonObject {
            put("classId", cb.c.id); put("className", cb.c.name); put("teacherName", teacherName(cb.c)); put("bookTitle", title(cb.c))
            put("totalEnrolled", cb.enrolled.size); put("repeatingCount", cb.repeating.size); put("booksNeeded", needed)
            put("booksGiven", given); put("booksPending", maxOf(0, needed - given)); put("progressPercentage", pct(given, needed))
            put("students", JsonArray(cb.enrolled.map { e ->
                buildJsonObject {
                    put("studentId", e.studentId); put("fullName", studentName(e.studentId)); put("hasBook", e.hasBook)
                    put("isRepeater", e in cb.repeating); put("givenDate", e.bookGivenDate)
                }
            }))
        }
    }
    val needed = perClass.sumOf { it.enrolled.size - it.repeating.size }; val given = perClass.sumOf { cb -> cb.enrolled.count { it.hasBook } }
    return buildJsonObject {
        put("stageId", stageId ?: 0); put("stageName", stageId?.let { id -> stageOptions().firstOrNull { it.id == id }?.name })
        put("totalBooksNeeded", needed); put("totalStudents", perClass.flatMap { cb -> cb.enrolled.map { it.studentId } }.distinct().size)
        put("totalRepeatingStudents", perClass.sumOf { it.repeating.size }); put("totalBooksGiven", given)
        put("totalBooksPending", maxOf(0, needed - given)); put("distributionPercentage", pct(given, needed))
        put("items", JsonArray(demand)); put("distributionItems", JsonArray(distribution)); put("classDistributionItems", JsonArray(byClass))
    }
}

/**
 * Invoices with their payments: by payment date, the payments made in [from]..[to]; by invoice date, the invoices
 * written then with all their payments. [search] matches the code, the student or the class.
 */
fun Store.dailyInvoices(from: LocalDate, to: LocalDate, mode: String, search: String?): JsonObject {
    fun day(instant: String) = LocalDate.parse(instant.take(10))
    val rows = synchronized(invoices) { invoices.invoices.toList() }.mapNotNull { inv ->
        val all = invoices.paymentsOf(inv.id)
        val counted = if (mode == "invoice_date") all.takeIf { day(inv.createdAt) in from..to } else all.filter { day(it.at) in from..to }.takeIf { it.isNotEmpty() }
        counted ?: return@mapNotNull null
        val e = enrolmentOf(inv)
        val client = e?.let { studentName(it.studentId) } ?: ""
        val klass = e?.let { en -> classes.classes.firstOrNull { it.id == en.classId }?.name } ?: inv.title
        if (!search.isNullOrBlank() && listOf(inv.code, client, klass).none { it.contains(search.trim(), ignoreCase = true) }) return@mapNotNull null
        buildJsonObject {
            put("id", inv.id); put("invoiceId", inv.code); put("clientName", client); put("title", klass)
            put("date", (if (mode == "invoice_date") inv.createdAt else counted.maxOf { it.at }).take(10))
            put("cashier", account(inv.writer)?.name); put("status", invoices.statusText(inv))
            put("grossAmount", inv.priceBeforeTax); put("totalAmount", invoices.total(inv))
            put("paidAmount", invoices.money(counted.sumOf { it.amount }))
            put("cashAmount", invoices.money(counted.filter { it.paymentType == 1 }.sumOf { it.amount }))
            put("bankCardAmount", invoices.money(counted.filter { it.paymentType == 2 || it.paymentType == 3 }.sumOf { it.amount }))
            put("depositAmount", invoices.money(counted.filter { it.paymentType == 4 }.sumOf { it.amount }))
            put("remainingAmount", invoices.remaining(inv))
        }
    }
    fun sum(key: String) = invoices.money(rows.sumOf { (it[key] as JsonPrimitive).content.toDouble() })
    return buildJsonObject {
        put("date", from.toString()); put("toDate", to.toString()); put("mode", mode)
        put("summary", buildJsonObject {
            put("invoiceCount", rows.size); put("totalGrossAmount", sum("grossAmount")); put("totalInvoiceAmount", sum("totalAmount"))
            put("totalPaidAmount", sum("paidAmount")); put("totalCashAmount", sum("cashAmount"))
            put("totalBankCardAmount", sum("bankCardAmount")); put("totalDepositAmount", sum("depositAmount"))
            put("totalRemainingAmount", sum("remainingAmount"))
        })
        put("items", JsonArray(rows))
    }
}

/**
 * Students of the stage (the current one by default) whose class is not paid: no invoice yet, nothing paid, or
 * part paid. With [period] "today" only the part due for the lessons held so far counts.
 */
fun Store.unpaidStudents(stageId: Int?, branchId: Int?, status: String, period: String, search: String?): JsonObject {
    val stage = stageId ?: references.currentStage()?.id
    val today = LocalDate.now()
    val rows = classes.classes.filter { (stage == null || it.stageId == stage) && (branchId == null || it.branchId == branchId) }.flatMap { c ->
        classes.activeIn(c.id).mapNotNull { e ->
            val inv = invoices.invoices.firstOrNull { it.classStudentId == e.id }
            val full = inv?.let(invoices::total) ?: 0.0
            val start = LocalDate.parse(e.startDate ?: c.startDate); val end = LocalDate.parse(c.endDate)
            val days = InvoicesData.lessonDays(c.classDays)
            val expected = if (period == "today" && inv != null) {
                val all = invoices.workingDays(start, end, days)
                if (all == 0) full else invoices.money(full * invoices.workingDays(start, minOf(today, end), days) / all)
            } else full
            val paid = inv?.let(invoices::paid) ?: 0.0
            val debt = invoices.money(maxOf(0.0, expected - paid))
            val state = when { inv == null -> "no_invoice"; inv.completed || debt <= 0.0 -> return@mapNotNull null; paid > 0 -> "partial"; else -> "unpaid" }
            val s = students.student(e.studentId)
            buildJsonObject {
                put("studentId", e.studentId); put("classStudentId", e.id); put("fullName", studentName(e.studentId))
                put("phone", s?.mobilePhone?.ifBlank { null }); put("agreementNumber", e.agreementNo)
                put("classId", c.id); put("className", c.name); put("subjectName", subjectName(c))
                put("stageName", c.stageId?.let { references.stages.find(it)?.name }); put("branchName", references.branches.find(c.branchId)?.name)
                put("teacherNames", teacherName(c)); put("invoiceId", inv?.id); put("invoiceCode", inv?.code)
                put("invoiceDate", inv?.createdAt?.take(10)); put("expectedAmount", expected); put("invoicedAmount", full)
                put("paidAmount", paid); put("remainingDebt", debt); put("paymentStatus", state)
                put("lastPaymentDate", inv?.let { invoices.paymentsOf(it.id).maxOfOrNull { p -> p.at }?.take(10) })
            }
        }
    }.filter { row ->
        (status == "all" || (row["paymentStatus"] as JsonPrimitive).content == status) &&
            (search.isNullOrBlank() || listOf("fullName", "className", "phone").any { k -> (row[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.contains(search.trim(), ignoreCase = true) == true })
    }
    fun count(state: String) = rows.count { (it["paymentStatus"] as JsonPrimitive).content == state }
    fun sum(key: String) = invoices.money(rows.sumOf { (it[key] as JsonPrimitive).content.toDouble() })
    return buildJsonObject {
        put("summary", buildJsonObject {
            put("totalStudentsCount", rows.size); put("totalDebtAmount", sum("remainingDebt")); put("totalInvoicedAmount", sum("invoicedAmount"))
            put("totalPaidAmount", sum("paidAmount")); put("unpaidCount", count("unpaid")); put("partialCount", count("partial"))
            put("noInvoiceCount", count("no_invoice"))
        })
        put("items", JsonArray(rows))
        put("stages", JsonArray(stageOptions().map { buildJsonObject { put("id", it.id); put("name", it.name); put("isCurrent", it.isCurrent) } }))
        put("branches", JsonArray(branchOptions().map { buildJsonObject { put("id", it.id); put("name", it.name) } }))
        put("selectedStageId", stage ?: 0)
    }
}

/** Students whose name and birth date match, or who share a document number, grouped; a set of students matching both ways is one group. */
fun Store.duplicateCards(): JsonObject {
    val all = synchronized(students) { students.students.toList() }
    val groups = (all.groupBy { "name:" + it.fullName.lowercase() + "|" + it.birthDate } +
        all.filter { it.documentNumber.isNotBlank() }.groupBy { "doc:" + it.documentNumber })
        .filterValues { it.size > 1 }.entries.distinctBy { (_, list) -> list.map { it.id }.toSet() }.associate { it.toPair() }
    return buildJsonObject {
        put("totalDuplicateGroups", groups.size); put("totalFlaggedStudents", groups.values.flatten().distinct().size)
        put("groups", JsonArray(groups.map { (key, list) ->
            buildJsonObject {
                put("matchKey", key)
                put("matchReason", if (key.startsWith("doc:")) "Şol bir resminama belgisi" else "Şol bir at we doglan sene")
                put("students", JsonArray(list.map { s ->
                    val enrolled = classes.classesOf(s.id)
                    buildJsonObject {
                        put("studentId", s.id); put("fullName", s.fullName); put("mobilePhone", s.mobilePhone.ifBlank { null })
                        put("parentName", s.parentName.ifBlank { null }); put("documentNumber", s.documentNumber.ifBlank { null })
                        put("birthDate", s.birthDate); put("createdDate", s.createdAt.take(10))
                        put("enrolledClassesCount", enrolled.size); put("classNames", JsonArray(enrolled.map { JsonPrimitive(it.name) }))
                        put("isActive", enrolled.isNotEmpty())
                    }
                }))
            }
        }))
    }
}

/** Moves the secondary card's enrolments to the primary, then removes the secondary card if asked. */
fun Store.mergeStudents(primary: Int, secondary: Int, deleteSecondary: Boolean) {
    if (primary == secondary) throw ApiException(400, "BAD_REQUEST", "Pick two different cards")
    students.requireStudent(primary); students.requireStudent(secondary)
    synchronized(classes) {
        classes.enrolments.replaceAll { if (it.studentId == secondary) it.copy(studentId = primary) else it }
    }
    if (deleteSecondary) synchronized(students) { students.students.removeAll { it.id == secondary } }
}

/** Removes a card that is in no class; one with classes must be merged instead. */
fun Store.deleteStudentCard(id: Int) {
    students.requireStudent(id)
    if (classes.classesOf(id).isNotEmpty()) throw ApiException(400, "STUDENT_HAS_CLASSES", "The student is in a class; merge the cards instead")
    synchronized(students) { students.students.removeAll { it.id == id } }
}

private fun Store.exportRows(report: String, call: ApplicationCall): List<List<String>> {
    fun rows(items: JsonElement?, vararg keys: String): List<List<String>> = listOf(keys.toList()) +
        items!!.jsonArray.map { row -> keys.map { k -> (row.jsonObject[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content.orEmpty() } }
    return when (report) {
        "attendances" -> {
            val date = call.dateParam("date")
            val to = call.request.queryParameters["toDate"]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: date
            rows(attendanceReport(date, to, call.intQuery("stageId"))["classes"], "className", "teacherName", "totalStudents", "presentCount", "absentCount", "presentPercentage")
        }
        "invoices" -> {
            val q = call.request.queryParameters
            val date = call.dateParam("date")
            val to = q["toDate"]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: date
            rows(dailyInvoices(date, to, q["mode"] ?: "payment_date", q["search"])["items"], "invoiceId", "date", "clientName", "title", "totalAmount", "paidAmount", "remainingAmount")
        }
        "unpaid-students" -> {
            val q = call.request.queryParameters
            rows(unpaidStudents(call.intQuery("stageId"), call.intQuery("branchId"), q["status"] ?: "all", q["period"] ?: "stage", q["search"])["items"],
                "fullName", "className", "phone", "invoiceCode", "expectedAmount", "paidAmount", "remainingDebt", "paymentStatus")
        }
        "books" -> rows(booksReport(call.intQuery("stageId"))["items"], "bookTitle", "levelType", "totalEnrolledStudents", "repeatingStudentsCount", "netBooksNeeded", "quantityDelivered")
        else -> throw ApiException(404, "NOT_FOUND", "No export for $report")
    }
}

/** A one-sheet .xlsx whose cells are inline strings, numbers where the text is a number. */
fun xlsx(rows: List<List<String>>): ByteArray {
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    val sheet = rows.mapIndexed { r, cells ->
        "<row r=\"${r + 1}\">" + cells.mapIndexed { c, v ->
            val ref = "${'A' + c}${r + 1}"
            if (r > 0 && v.toDoubleOrNull() != null) "<c r=\"$ref\"><v>$v</v></c>"
            else "<c r=\"$ref\" t=\"inlineStr\"><is><t>${esc(v)}</t></is></c>"
        }.joinToString("") + "</row>"
    }.joinToString("")
    val files = linkedMapOf(
        "[Content_Types].xml" to """<?xml version="1.0" encoding="UTF-8"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types"><Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/><Default Extension="xml" ContentType="application/xml"/><Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/><Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/></Types>""",
        "_rels/.rels" to """<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/></Relationships>""",
        "xl/workbook.xml" to """<?xml version="1.0" encoding="UTF-8"?><workbook xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main" xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships"><sheets><sheet name="Report" sheetId="1" r:id="rId1"/></sheets></workbook>""",
        "xl/_rels/workbook.xml.rels" to """<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet" Target="worksheets/sheet1.xml"/></Relationships>""",
        "xl/worksheets/sheet1.xml" to """<?xml version="1.0" encoding="UTF-8"?><worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"><sheetData>$sheet</sheetData></worksheet>""",
    )
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip -> files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() } }
    return out.toByteArray()
}

@Serializable
data class FilterOptionWire(val id: Int, val name: String, val isCurrent: Boolean = false, val kind: Int = 0)

fun Store.stageOptions(): List<FilterOptionWire> = references.stages.all.map { FilterOptionWire(it.id, it.name, it.isCurrent, it.kind) }

fun Store.branchOptions(): List<FilterOptionWire> = references.branches.all.map { FilterOptionWire(it.id, it.name) }
