// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the payroll data (rates, monthly inputs, payments, substitutions, salary excluded days, seed
// stubs/server/salaries.json) and the salaries computed from it with the lessons taught (class teachers and
// attendance sheets of the classes data) and the invoices' payments.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth

/** A person's salary status from [effectiveFrom] on; [personId] is the staff account's teacherId, else its userId. */
@Serializable
data class SalaryRate(
    val personId: Int,
    var statusName: String = "Mugallym",
    var minHourlyRate: Double = 40.0,
    var maxHourlyRate: Double = 60.0,
    var isOfficial: Boolean = true,
    var isFixedSalary: Boolean = false,
    var fixedBaseSalary: Double? = null,
    var effectiveFrom: String = "2025-01-01",
)

/** Bank card, advance and bonus of one person for one month. */
@Serializable
data class SalaryInput(
    val personId: Int,
    val year: Int,
    val month: Int,
    var bankCardAmount: Double = 0.0,
    var advanceAmount: Double = 0.0,
    var bonusAmount: Double = 0.0,
    var notes: String = "",
    var paymentNotes: String = "",
)

/** A month's salary marked paid; marking it unpaid removes it. */
@Serializable
data class SalaryPayment(val personId: Int, val year: Int, val month: Int, val paidAt: String, val paidBy: String)

/** [absentTeacherId]'s lesson hours of a class taught by [substituteTeacherId] on [date]. */
@Serializable
data class Substitution(
    val id: Int,
    val absentTeacherId: Int,
    val substituteTeacherId: Int,
    val classId: Int,
    val date: String,
    val hours: Double,
    val ratePerHour: Double,
    val reason: String = "",
)

/** A holiday: lessons on it are not paid, and fixed staff don't work it. */
@Serializable
data class SalaryExcludedDay(val id: Int, val date: String, val reason: String? = null)

@Serializable
data class SalariesSeed(
    val rates: List<SalaryRate> = emptyList(),
    val inputs: List<SalaryInput> = emptyList(),
    val payments: List<SalaryPayment> = emptyList(),
    val substitutions: List<Substitution> = emptyList(),
    val excludedDays: List<SalaryExcludedDay> = emptyList(),
)

class SalariesData(seed: SalariesSeed) {
    val rates: MutableList<SalaryRate> = seed.rates.toMutableList()
    val inputs: MutableList<SalaryInput> = seed.inputs.toMutableList()
    val payments: MutableList<SalaryPayment> = seed.payments.toMutableList()
    val substitutions: MutableList<Substitution> = seed.substitutions.toMutableList()
    val excludedDays: MutableList<SalaryExcludedDay> = seed.excludedDays.toMutableList()
    private var lastId = (substitutions.map { it.id } + excludedDays.map { it.id }).maxOrNull() ?: 0

    @Synchronized
    fun nextId(): Int = ++lastId

    fun rate(personId: Int): SalaryRate = rates.firstOrNull { it.personId == personId } ?: SalaryRate(personId)

    fun input(personId: Int, year: Int, month: Int): SalaryInput =
        inputs.firstOrNull { it.personId == personId && it.year == year && it.month == month }
            ?: SalaryInput(personId, year, month).also { inputs += it }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun load(path: Path): SalariesData =
            SalariesData(if (Files.exists(path)) json.decodeFromString(SalariesSeed.serializer(), readSeed(path)) else SalariesSeed())
    }
}

private val monthNames = listOf("Ýanwar", "Fewral", "Mart", "Aprel", "Maý", "Iýun", "Iýul", "Awgust", "Sentýabr", "Oktýabr", "Noýabr", "Dekabr")

/** The staff on the payroll: every staff account with a user id, as (person id, account). */
fun Store.payrollPeople(): List<Pair<Int, Account>> =
    accounts.filter { it.kind == Kind.STAFF && it.userId != null }.map { (it.teacherId ?: it.userId!!) to it }

private fun Store.isFixed(personId: Int, a: Account) = a.teacherId == null || salaries.rate(personId).isFixedSalary

/** Lesson days of a class over its course: three a week on odd or even days, six a week every day. */
private fun lessonDays(c: SchoolClass): Int = maxOf(c.weeks * if (c.classDays == "everyday") 6 else 3, 1)

private fun Store.coursePrice(c: SchoolClass) = invoices.prices.firstOrNull { it.subjectId == c.subjectId }?.price ?: 0.0

/** What the students of [c] have paid on their invoices. */
private fun Store.collected(c: SchoolClass): Double {
    val enrolmentIds = classes.enrolments.filter { it.classId == c.id }.map { it.id }.toSet()
    val invoiceIds = invoices.invoices.filter { it.classStudentId in enrolmentIds }.map { it.id }.toSet()
    return invoices.payments.filter { it.invoiceId in invoiceIds }.sumOf { it.amount }
}

private fun teachersOf(c: SchoolClass) = listOfNotNull(c.mainTeacher, c.secondMainTeacher, c.supportingTeacher).distinct()

/** One class's pay for [a] over the sheets in [days]: the hourly rate is 40 % of the class's revenue per course hour, kept within the status range. */
private fun Store.classPay(a: Account, rate: SalaryRate, c: SchoolClass, inPeriod: (LocalDate) -> Boolean): Map<String, Any?> {
    val excluded = salaries.excludedDays.map { it.date }.toSet()
    val sheetDays = classes.attendances.filter { it.classId == c.id && inPeriod(LocalDate.parse(it.date)) && it.date !in excluded }
        .map { it.date }.distinct().size
    val share = teachersOf(c).size.coerceAtLeast(1)
    val perDay = c.hours.toDouble() / lessonDays(c)
    val hours = sheetDays * perDay / share
    val students = classes.activeIn(c.id).size
    val formula = if (c.hours == 0) 0.0 else coursePrice(c) * students * 0.4 / c.hours
    val applied = formula.coerceIn(rate.minHourlyRate, maxOf(rate.minHourlyRate, rate.maxHourlyRate))
    return mapOf(
        "classId" to c.id, "className" to c.name, "subjectName" to c.subjectId?.let { references.subjects.find(it)?.name },
        "stageName" to c.stageId?.let { references.stages.find(it)?.name }, "studentCount" to students,
        "coursePrice" to coursePrice(c), "totalCourseHours" to c.hours, "monthHoursWorked" to round2(hours),
        "hoursPerLessonDay" to round2(perDay), "lessonDaysInMonth" to sheetDays, "teacherShareCount" to share,
        "calculatedFormulaRate" to round2(formula), "appliedClampedRate" to round2(applied),
        "classEarnings" to round2(hours * applied), "collectedRevenue" to collected(c), "accountId" to a.id,
    )
}

internal fun round2(v: Double) = Math.round(v * 100) / 100.0

/** The answers above are maps of plain values; this writes them as JSON. */
fun Any?.toJson(): JsonElement = when (this) {
    null -> JsonNull
    is Map<*, *> -> JsonObject(entries.associate { (k, v) -> k.toString() to v.toJson() })
    is List<*> -> JsonArray(map { it.toJson() })
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    else -> JsonPrimitive(toString())
}

/** The salary report of a month: teachers paid by lessons taught (of a branch: those teaching there), fixed staff by days worked. */
fun Store.salaryReport(year: Int, month: Int, branchId: Int?): Map<String, Any?> {
    val ym = YearMonth.of(year, month)
    val excluded = salaries.excludedDays.filter { YearMonth.from(LocalDate.parse(it.date)) == ym }.sortedBy { it.date }
    val inMonth = { d: LocalDate -> YearMonth.from(d) == ym }
    val paidOf = { id: Int -> salaries.payments.firstOrNull { it.personId == id && it.year == year && it.month == month } }
    val teachers = payrollPeople().filter { (id, a) -> !isFixed(id, a) }.mapNotNull { (id, a) ->
        val rate = salaries.rate(id)
        val taught = classes.classesTaughtBy(a.id).filter { branchId == null || it.branchId == branchId }
        if (branchId != null && taught.isEmpty()) return@mapNotNull null
        val rows = taught.map { classPay(a, rate, it, inMonth) }.filter { (it["lessonDaysInMonth"] as Int) > 0 || isActive(it["classId"] as Int, ym) }
        val subs = salaries.substitutions.filter { inMonth(LocalDate.parse(it.date)) }
        val given = subs.filter { it.substituteTeacherId == id }; val taken = subs.filter { it.absentTeacherId == id }
        val hours = rows.sumOf { it["monthHoursWorked"] as Double }
        val base = rows.sumOf { it["classEarnings"] as Double }
        val input = salaries.inputs.firstOrNull { it.personId == id && it.year == year && it.month == month } ?: SalaryInput(id, year, month)
        val gross = base + given.sumOf { it.hours * it.ratePerHour } - taken.sumOf { it.hours * it.ratePerHour } + input.bonusAmount
        val bank = if (rate.isOfficial) input.bankCardAmount else 0.0
        val paid = paidOf(id)
        mapOf(
            "teacherId" to id, "teacherName" to a.name, "mobilePhone" to a.phone,
            "branchName" to taught.map { it.branchId }.distinct().mapNotNull { references.branches.find(it)?.name }.joinToString(", ").ifBlank { null },
            "statusName" to rate.statusName, "statusMinRate" to rate.minHourlyRate, "statusMaxRate" to rate.maxHourlyRate,
            "isOfficial" to rate.isOfficial, "officialStatusText" to if (rate.isOfficial) "Resmi" else "Nagt",
            "totalActiveClasses" to rows.size, "classes" to rows.map { it - "accountId" },
            "regularHoursWorked" to round2(hours), "averageHourlyRate" to round2(if (hours == 0.0) 0.0 else base / hours),
            "baseTeachingEarnings" to round2(base), "substitutedHoursGiven" to given.sumOf { it.hours }.toInt(),
            "substitutionBonusEarnings" to round2(given.sumOf { it.hours * it.ratePerHour }),
            "absentHoursSubstitutedByOther" to taken.sumOf { it.hours }.toInt(), "absentHoursDeduction" to round2(taken.sumOf { it.hours * it.ratePerHour }),
            "bankCardTransferAmount" to bank, "advanceDeduction" to input.advanceAmount, "bonusAmount" to input.bonusAmount,
            "notes" to input.notes.ifBlank { null }, "grossSalary" to round2(gross), "netCashToPay" to round2(gross - bank - input.advanceAmount),
            "isPaid" to (paid != null), "paidAt" to paid?.paidAt, "paidByName" to paid?.paidBy, "paymentNotes" to input.paymentNotes,
        )
    }
    val days = ym.lengthOfMonth() - excluded.size
    val staff = payrollPeople().filter { (id, a) -> isFixed(id, a) }.map { (id, a) ->
        val rate = salaries.rate(id)
        val baseSalary = rate.fixedBaseSalary
        val calculated = round2((baseSalary ?: 0.0) / 29.7 * days)
        val input = salaries.inputs.firstOrNull { it.personId == id && it.year == year && it.month == month } ?: SalaryInput(id, year, month)
        val bank = if (rate.isOfficial) input.bankCardAmount else 0.0
        val paid = paidOf(id)
        mapOf(
            "userId" to id, "fullName" to a.name, "roleName" to a.roles.firstOrNull(), "mobilePhone" to a.phone,
            "baseMonthlySalary" to (baseSalary ?: 0.0), "isBaseSalarySet" to (baseSalary != null), "daysWorked" to days,
            "calculatedSalary" to calculated, "bankCardTransferAmount" to bank, "advanceDeduction" to input.advanceAmount,
            "bonusAmount" to input.bonusAmount, "netCashToPay" to round2(calculated - bank - input.advanceAmount + input.bonusAmount),
            "notes" to input.notes.ifBlank { null }, "isPaid" to (paid != null), "paidAt" to paid?.paidAt, "paidByName" to paid?.paidBy,
            "paymentNotes" to input.paymentNotes,
        )
    }
    fun sum(rows: List<Map<String, Any?>>, key: String) = round2(rows.sumOf { it[key] as Double })
    return mapOf(
        "year" to year, "month" to month, "monthLabel" to "${monthNames[month - 1]} $year", "totalCalendarDays" to ym.lengthOfMonth(),
        "excludedHolidaysCount" to excluded.size, "excludedDays" to excluded.map { mapOf("id" to it.id, "date" to it.date, "reason" to it.reason) },
        "totalTeachersPayroll" to sum(teachers, "grossSalary"), "totalTeachersBankCard" to sum(teachers, "bankCardTransferAmount"),
        "totalTeachersCash" to sum(teachers, "netCashToPay"), "teachers" to teachers,
        "totalStaffPayroll" to round2(staff.sumOf { (it["calculatedSalary"] as Double) + (it["bonusAmount"] as Double) }),
        "totalStaffBankCard" to sum(staff, "bankCardTransferAmount"), "totalStaffCash" to sum(staff, "netCashToPay"), "fixedStaff" to staff,
    )
}

private fun Store.isActive(classId: Int, ym: YearMonth): Boolean {
    val c = classes.klass(classId)
    return !LocalDate.parse(c.startDate).isAfter(ym.atEndOfMonth()) && !LocalDate.parse(c.endDate).isBefore(ym.atDay(1))
}

/** Revenue, salaries and margin of each teacher's classes in [stageIds] over all lessons taught; the bonus is 5 % of a positive margin. */
fun Store.stagesPerformance(stageIds: List<Int>, branchId: Int?): Map<String, Any?> {
    val teachers = payrollPeople().filter { (id, a) -> !isFixed(id, a) }.mapNotNull { (id, a) ->
        val rate = salaries.rate(id)
        val rows = classes.classesTaughtBy(a.id)
            .filter { (stageIds.isEmpty() || it.stageId in stageIds) && (branchId == null || it.branchId == branchId) }
            .map { classPay(a, rate, it) { true } }
        if (rows.isEmpty()) return@mapNotNull null
        val revenue = rows.sumOf { it["collectedRevenue"] as Double }
        val salary = round2(rows.sumOf { it["classEarnings"] as Double })
        val margin = round2(revenue - salary)
        mapOf(
            "teacherId" to id, "teacherName" to a.name, "mobilePhone" to a.phone, "statusName" to rate.statusName,
            "totalClasses" to rows.size, "totalStudents" to rows.sumOf { it["studentCount"] as Int },
            "totalRevenue" to revenue, "totalSalary" to salary, "netMargin" to margin,
            "salaryRatio" to round2(if (revenue == 0.0) 0.0 else salary * 100 / revenue), "suggestedBonus" to round2(maxOf(margin, 0.0) * 0.05),
            "classes" to rows.map {
                mapOf("classId" to it["classId"], "className" to it["className"], "subjectName" to it["subjectName"], "stageName" to it["stageName"],
                    "studentCount" to it["studentCount"], "coursePrice" to it["coursePrice"], "collectedRevenue" to it["collectedRevenue"],
                    "classEarnings" to it["classEarnings"], "netMargin" to round2((it["collectedRevenue"] as Double) - (it["classEarnings"] as Double)))
            },
        )
    }
    return mapOf(
        "totalCollectedRevenue" to round2(teachers.sumOf { it["totalRevenue"] as Double }), "totalSalaries" to round2(teachers.sumOf { it["totalSalary"] as Double }),
        "totalNetProfit" to round2(teachers.sumOf { it["netMargin"] as Double }), "totalStudents" to teachers.sumOf { it["totalStudents"] as Int },
        "totalClasses" to teachers.sumOf { it["totalClasses"] as Int }, "teachers" to teachers,
    )
}

fun Store.markPaid(year: Int, month: Int, ids: List<Int>, paid: Boolean, by: Account) = synchronized(salaries) {
    salaries.payments.removeAll { it.personId in ids && it.year == year && it.month == month }
    if (paid) ids.forEach { salaries.payments += SalaryPayment(it, year, month, Instant.now().toString(), by.name) }
}
