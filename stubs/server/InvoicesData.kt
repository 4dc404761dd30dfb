// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: invoices, payments, prices, excluded days (holidays) and deposits, loaded from
// stubs/server/invoices.json, with the sums every answer is computed from. An invoice belongs to a
// class enrolment (classStudentId, the classes area's Enrolment.id, which names the class and the
// student); a price to a subject (the references' subject id); a deposit to a student (st_1001 → 1001);
// writers are staff account ids.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import java.time.DayOfWeek
import java.time.LocalDate
import kotlin.math.roundToLong

/** The price of a subject's course, for [quantity] courses. */
@Serializable
data class Price(val id: Int, var subjectId: Int, var price: Double, var description: String? = null, val quantity: Int = 1)

/**
 * An invoice for one class enrolment. Its total is [priceBeforeTax] with both tax rates (percent)
 * added; [completed] is set by hand (set-completed) and closes the invoice whatever was paid.
 */
@Serializable
data class Invoice(
    val id: Int,
    val code: String,
    val classStudentId: Int,
    var title: String,
    var itemName: String,
    var priceBeforeTax: Double,
    var taxName1: String = "",
    var taxRate1: Double = 0.0,
    var taxName2: String = "",
    var taxRate2: Double = 0.0,
    val writer: String,
    val createdAt: String,
    var completed: Boolean = false,
)

/** [paymentType]: 1 cash, 2 card, 3 bank account, 4 from the student's deposit. */
@Serializable
data class Payment(
    val id: Int,
    val invoiceId: Int,
    val amount: Double,
    val paymentType: Int,
    val note: String? = null,
    val at: String,
    val writer: String? = null,
)

/** A day without lessons; it counts in no invoice's working days. */
@Serializable
data class ExcludedDay(val id: Int, val date: String, var reason: String? = null)

/** Money of a student kept for later: passed from [invoiceId]'s unused days, spent by deposit payments or cashed back. */
@Serializable
data class Deposit(
    val id: Int,
    val studentId: Int,
    val invoiceId: Int,
    var depositAmount: Double,
    var usedAmount: Double = 0.0,
    var disabled: Boolean = false,
)

@Serializable
data class InvoicesSeed(
    val prices: List<Price> = emptyList(),
    val invoices: List<Invoice> = emptyList(),
    val payments: List<Payment> = emptyList(),
    val excludedDays: List<ExcludedDay> = emptyList(),
    val deposits: List<Deposit> = emptyList(),
)

/** The live lists; writers lock on this object. */
class InvoicesData(seed: InvoicesSeed) {
    val prices: MutableList<Price> = seed.prices.toMutableList()
    val invoices: MutableList<Invoice> = seed.invoices.toMutableList()
    val payments: MutableList<Payment> = seed.payments.toMutableList()
    val excludedDays: MutableList<ExcludedDay> = seed.excludedDays.toMutableList()
    val deposits: MutableList<Deposit> = seed.deposits.toMutableList()

    private var lastId = (prices.map { it.id } + invoices.map { it.id } + payments.map { it.id } +
        excludedDays.map { it.id } + deposits.map { it.id }).maxOrNull() ?: 0

    @Synchronized
    fun nextId(): Int = ++lastId

    fun money(x: Double) = (x * 100).roundToLong() / 100.0

    fun invoice(id: Int): Invoice =
        invoices.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Invoice $id not found")

    fun paymentsOf(invoiceId: Int): List<Payment> = payments.filter { it.invoiceId == invoiceId }

    fun total(i: Invoice): Double = money(i.priceBeforeTax * (1 + (i.taxRate1 + i.taxRate2) / 100))

    fun paid(i: Invoice): Double = money(paymentsOf(i.id).sumOf { it.amount })

    fun remaining(i: Invoice): Double = money(maxOf(0.0, total(i) - paid(i)))

    /** "Paid" (fully paid or completed by hand), "Partial" (something paid) or "Unpaid". */
    fun status(i: Invoice): String = when {
        i.completed || paid(i) >= total(i) -> "Paid"
        paid(i) > 0 -> "Partial"
        else -> "Unpaid"
    }

    fun statusText(i: Invoice): String = when (status(i)) {
        "Paid" -> if (paid(i) < total(i)) "Tamamlandy" else "Tölendi"
        "Partial" -> "Bölekleýin tölendi"
        else -> "Tölenmedi"
    }

    /** The student's deposit that still holds money, else the last one. */
    fun depositOf(studentId: Int): Deposit? =
        deposits.lastOrNull { it.studentId == studentId && !it.disabled } ?: deposits.lastOrNull { it.studentId == studentId }

    /** Lesson days in [from]..[to]: the class's [days] of the week, less the excluded days. */
    fun workingDays(from: LocalDate, to: LocalDate, days: Set<DayOfWeek>): Int =
        generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }
            .count { it.dayOfWeek in days && excludedDays.none { d -> d.date == it.toString() } }

    /** Excluded days in [from]..[to] that would have been lesson days. */
    fun excludedIn(from: LocalDate, to: LocalDate, days: Set<DayOfWeek>): Int =
        excludedDays.map { LocalDate.parse(it.date) }.distinct()
            .count { !it.isBefore(from) && !it.isAfter(to) && it.dayOfWeek in days }

    companion object {
        /** The weekdays of a class's classDays: "odd" Mon/Wed/Fri, "even" Tue/Thu/Sat, else Mon–Sat. */
        fun lessonDays(classDays: String): Set<DayOfWeek> = when (classDays) {
            "odd" -> setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY)
            "even" -> setOf(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SATURDAY)
            else -> DayOfWeek.entries.toSet() - DayOfWeek.SUNDAY
        }

        private val json = Json { ignoreUnknownKeys = true }

        fun load(path: Path): InvoicesData =
            InvoicesData(if (Files.exists(path)) json.decodeFromString(InvoicesSeed.serializer(), readSeed(path)) else InvoicesSeed())
    }
}
