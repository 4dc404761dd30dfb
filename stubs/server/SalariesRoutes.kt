// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/reports/salaries/* (the month's salaries, the stage bonus, payroll people, paid marks,
// bank/advance/bonus input, status and rate, substitutions, salary excluded days, Excel export), computed in SalariesData.kt.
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
import java.time.LocalDate

@Serializable
data class MarkPaidBody(val year: Int, val month: Int, val userIds: List<Int>, val isPaid: Boolean)

@Serializable
data class PayrollInputBody(
    val teacherId: Int, val year: Int, val month: Int, val bankCardAmount: Double, val advanceAmount: Double,
    val bonusAmount: Double, val notes: String, val paymentNotes: String = "",
)

@Serializable
data class TeacherStatusBody(
    val teacherId: Int, val statusName: String, val minHourlyRate: Double, val maxHourlyRate: Double, val isOfficial: Boolean,
    val effectiveFrom: String, val isFixedSalary: Boolean = false, val fixedBaseSalary: Double? = null,
)

@Serializable
data class SubstitutionBody(
    val absentTeacherId: Int, val substituteTeacherId: Int, val classId: Int, val date: String, val hours: Double,
    val ratePerHour: Double, val reason: String,
)

@Serializable
data class ExcludedDayBody(val date: String? = null, val startDate: String? = null, val endDate: String? = null, val description: String = "")

fun Route.salariesRoutes(store: Store) {
    route("/api/admin/reports/salaries") {
        get {
            call.payrollAdmin(store)
            val now = LocalDate.now()
            val q = call.request.queryParameters
            call.respond(store.salaryReport(q["year"]?.toIntOrNull() ?: now.year, q["month"]?.toIntOrNull() ?: now.monthValue, q["branchId"]?.toIntOrNull()).toJson())
        }
        get("/export") {
            call.payrollAdmin(store)
            val now = LocalDate.now()
            val q = call.request.queryParameters
            val r = store.salaryReport(q["year"]?.toIntOrNull() ?: now.year, q["month"]?.toIntOrNull() ?: now.monthValue, q["branchId"]?.toIntOrNull())
            call.respondBytes(xlsx(table(r["teachers"], "teacherName", "grossSalary", "bankCardTransferAmount", "advanceDeduction", "bonusAmount", "netCashToPay") +
                table(r["fixedStaff"], "fullName", "calculatedSalary", "bankCardTransferAmount", "advanceDeduction", "bonusAmount", "netCashToPay").drop(1)), XLSX)
        }
        get("/stages-performance/export") {
            call.payrollAdmin(store)
            val ids = call.request.queryParameters["stageIds"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
            val r = store.stagesPerformance(ids, call.request.queryParameters["branchId"]?.toIntOrNull())
            call.respondBytes(xlsx(table(r["teachers"], "teacherName", "totalClasses", "totalStudents", "totalRevenue", "totalSalary", "netMargin", "suggestedBonus")), XLSX)
        }
        get("/stages-performance") {
            call.payrollAdmin(store)
            val ids = call.request.queryParameters["stageIds"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
            call.respond(store.stagesPerformance(ids, call.request.queryParameters["branchId"]?.toIntOrNull()).toJson())
        }
        get("/people") {
            call.payrollAdmin(store)
            call.respond(store.payrollPeople().map { (id, a) ->
                val r = store.salaries.rate(id)
                mapOf("userId" to id, "name" to a.name, "statusName" to r.statusName, "isFixedSalary" to (a.teacherId == null || r.isFixedSalary),
                    "fixedBaseSalary" to r.fixedBaseSalary, "minHourlyRate" to r.minHourlyRate, "maxHourlyRate" to r.maxHourlyRate, "isOfficial" to r.isOfficial)
            }.toJson())
        }
        post("/mark-paid") {
            val by = call.payrollAdmin(store)
            val body = call.receive<MarkPaidBody>()
            store.checkPeople(body.userIds)
            store.markPaid(body.year, body.month, body.userIds, body.isPaid, by)
            call.respond(ApiMessage(true, if (body.isPaid) "Paid" else "Unpaid"))
        }
        post("/input") {
            call.payrollAdmin(store)
            val b = call.receive<PayrollInputBody>()
            store.checkPeople(listOf(b.teacherId))
            if (listOf(b.bankCardAmount, b.advanceAmount, b.bonusAmount).any { it < 0 }) throw ApiException(400, "BAD_REQUEST", "Amounts can't be negative")
            synchronized(store.salaries) {
                store.salaries.input(b.teacherId, b.year, b.month).apply {
                    bankCardAmount = b.bankCardAmount; advanceAmount = b.advanceAmount; bonusAmount = b.bonusAmount
                    notes = b.notes; paymentNotes = b.paymentNotes
                }
            }
            call.respond(ApiMessage(true, "Saved"))
        }
        post("/teacher-status") {
            call.payrollAdmin(store)
            val b = call.receive<TeacherStatusBody>()
            store.checkPeople(listOf(b.teacherId))
            if (b.minHourlyRate > b.maxHourlyRate) throw ApiException(400, "BAD_REQUEST", "Min rate is above max rate")
            if (b.isFixedSalary && (b.fixedBaseSalary ?: -1.0) < 0) throw ApiException(400, "BAD_REQUEST", "Fixed salary is missing")
            synchronized(store.salaries) {
                store.salaries.rates.removeAll { it.personId == b.teacherId }
                store.salaries.rates += SalaryRate(b.teacherId, b.statusName, b.minHourlyRate, b.maxHourlyRate, b.isOfficial, b.isFixedSalary,
                    b.fixedBaseSalary.takeIf { b.isFixedSalary }, b.effectiveFrom)
            }
            call.respond(ApiMessage(true, "Saved"))
        }
        post("/substitution") {
            call.payrollAdmin(store)
            val b = call.receive<SubstitutionBody>()
            store.checkPeople(listOf(b.absentTeacherId, b.substituteTeacherId))
            store.classes.klass(b.classId)
            if (b.absentTeacherId == b.substituteTeacherId) throw ApiException(400, "BAD_REQUEST", "A teacher can't substitute themselves")
            if (b.hours <= 0) throw ApiException(400, "BAD_REQUEST", "Hours must be positive")
            LocalDate.parse(b.date)
            store.salaries.substitutions += Substitution(store.salaries.nextId(), b.absentTeacherId, b.substituteTeacherId, b.classId, b.date, b.hours, b.ratePerHour, b.reason)
            call.respond(ApiMessage(true, "Saved"))
        }
        post("/excluded-day") {
            call.payrollAdmin(store)
            val b = call.receive<ExcludedDayBody>()
            val from = (b.startDate ?: b.date)?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: throw ApiException(400, "BAD_REQUEST", "Date is required")
            val to = b.endDate?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: from
            synchronized(store.salaries) {
                generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.map { it.toString() }
                    .filter { d -> store.salaries.excludedDays.none { it.date == d } }
                    .forEach { store.salaries.excludedDays += SalaryExcludedDay(store.salaries.nextId(), it, b.description.ifBlank { null }) }
            }
            call.respond(ApiMessage(true, "Saved"))
        }
        delete("/excluded-day/{id}") {
            call.payrollAdmin(store)
            val id = call.parameters["id"]!!.toInt()
            if (!store.salaries.excludedDays.removeIf { it.id == id }) throw ApiException(404, "NOT_FOUND", "Excluded day $id not found")
            call.respond(ApiMessage(true, "Deleted"))
        }
    }
}

private val XLSX = ContentType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")

/** A header row of [keys], then one row of their values for each map of [rows]. */
private fun table(rows: Any?, vararg keys: String): List<List<String>> =
    listOf(keys.toList()) + (rows as List<*>).map { row -> keys.map { k -> (row as Map<*, *>)[k]?.toString().orEmpty() } }

/** The salaries report is the admins' (the hub offers it to them alone). */
private fun ApplicationCall.payrollAdmin(store: Store): Account {
    val a = requireKind(store, Kind.STAFF)
    if ("Admin" !in a.roles) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    return a
}

private fun Store.checkPeople(ids: List<Int>) {
    val known = payrollPeople().map { it.first }.toSet()
    ids.firstOrNull { it !in known }?.let { throw ApiException(404, "NOT_FOUND", "Person $it not found") }
}
