// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the Dcoin ledger and reasons (seed: stubs/server/dcoin.json). Every allocation, award, top-up,
// revoke, transfer and distribution is a ledger entry; balances, deposits, KPIs and previews are computed from it.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Path
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min

/**
 * One ledger movement. [amount] is always positive; [type] says which way it goes:
 * Allocation (treasury → teacher [teacherId]), Award (teacher → student), InitialDeposit and
 * DepositReplenishment (treasury → student), Revoke, InvoiceDiscount, VendingPurchase (student → treasury),
 * TransferSent / TransferReceived (one pair per transfer, [relatedStudentId] the other student).
 * [absorbed] is the part of a received transfer that filled the recipient's deposit deficit.
 */
@Serializable
data class DcoinEntry(
    val id: Long,
    val at: String,
    val type: String,
    val amount: Double,
    val teacherId: Int? = null,
    val studentId: Int? = null,
    val relatedStudentId: Int? = null,
    val reason: String? = null,
    val actorId: String? = null,
    val className: String? = null,
    val invoiceId: Int? = null,
    val absorbed: Double = 0.0,
)

/** A preset reason; [actionType] is "award" or "revoke". DELETE toggles [isActive]. */
@Serializable
data class DcoinReasonRow(
    val id: Int,
    var title: String,
    var titleRu: String? = null,
    var actionType: String = "award",
    var defaultAmount: Double = 0.0,
    var sortOrder: Int = 0,
    var isActive: Boolean = true,
)

/**
 * [totalSupply] is every coin there is: what the teachers and students hold circulates, the rest is the
 * treasury. A student's first [requiredDeposit] coins are the deposit; only the rest can be sent.
 */
@Serializable
data class DcoinSeed(
    val totalSupply: Double,
    val requiredDeposit: Double,
    val redemptionRateInTmt: Double,
    val replenishmentRateInTmt: Double,
    val reasons: List<DcoinReasonRow> = emptyList(),
    val ledger: List<DcoinEntry> = emptyList(),
)

/** A student as the ledger sees them. */
data class DcoinHolder(val id: Int, val name: String)

/** A student's coins split into deposit and spendable part. */
data class DcoinPurse(val balance: Double, val deposit: Double, val deficit: Double, val spendable: Double)

class DcoinData(seed: DcoinSeed, private val store: Store) {
    val totalSupply = seed.totalSupply
    val requiredDeposit = seed.requiredDeposit
    val redemptionRateInTmt = seed.redemptionRateInTmt
    val replenishmentRateInTmt = seed.replenishmentRateInTmt

    private val entries = seed.ledger.sortedBy { it.id }.toMutableList()
    private val reasonRows = seed.reasons.toMutableList()

    /** Every entry, oldest first. */
    val ledger: List<DcoinEntry> get() = synchronized(this) { entries.toList() }
    val reasons: List<DcoinReasonRow> get() = synchronized(this) { reasonRows.map { it.copy() } }

    /** Staff accounts with a teacher id. */
    fun teachers(): List<Account> = store.accounts.filter { it.kind == Kind.STAFF && it.teacherId != null }

    fun teacher(id: Int): Account =
        teachers().firstOrNull { it.teacherId == id } ?: throw ApiException(404, "NOT_FOUND", "Teacher not found")

    /** The students with Dcoin enabled. */
    fun students(): List<DcoinHolder> =
        synchronized(store.students) { store.students.students.filter { it.isDcoinEnabled }.map { DcoinHolder(it.id, it.fullName) } }

    /** Students in at least one class they have not quit; they get initial deposits. */
    fun activeStudents(): List<DcoinHolder> =
        synchronized(store.classes) { students().filter { store.classes.classesOf(it.id).isNotEmpty() } }

    fun student(id: Int): DcoinHolder =
        students().firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Student not found")

    fun studentName(id: Int?): String? = id?.let { s -> students().firstOrNull { it.id == s }?.name }
    fun accountName(id: String?): String? = id?.let { store.account(it)?.name }
    fun teacherName(id: Int?): String? = id?.let { t -> teachers().firstOrNull { it.teacherId == t }?.name }

    /** What [e] does to its teacher's wallet. */
    fun teacherDelta(e: DcoinEntry): Double = when {
        e.teacherId == null -> 0.0
        e.type == "Allocation" -> e.amount
        e.type == "Award" -> -e.amount
        else -> 0.0
    }

    /** What [e] does to its student's balance. */
    fun studentDelta(e: DcoinEntry): Double = when {
        e.studentId == null -> 0.0
        e.type in OUTGOING -> -e.amount
        else -> e.amount
    }

    fun teacherBalance(teacherId: Int): Double = ledger.filter { it.teacherId == teacherId }.sumOf(::teacherDelta)

    fun studentBalance(studentId: Int): Double = ledger.filter { it.studentId == studentId }.sumOf(::studentDelta)

    fun purse(studentId: Int): DcoinPurse {
        val b = studentBalance(studentId)
        val deposit = b.coerceIn(0.0, requiredDeposit)
        return DcoinPurse(b, deposit, requiredDeposit - deposit, max(0.0, b - requiredDeposit))
    }

    /** Days since the last attendance sheet that marks [studentId] present; null when none does. */
    fun daysSinceAttendance(studentId: Int): Int? = synchronized(store.classes) {
        store.classes.attendances.filter { sheet -> sheet.marks.any { it.studentId == studentId && true in it.lessons } }
            .maxOfOrNull { it.date.take(10) }
    }?.let { ChronoUnit.DAYS.between(LocalDate.parse(it), LocalDate.now()).toInt() }

    /** The student portal's homework of [studentId]'s classes: how much of it was accepted, and how much there is. */
    fun homework(studentId: Int): Pair<Int, Int> = store.homeworkOf(studentId).let { hw -> hw.count { it.status == "accepted" } to hw.size }

    /** Coins held by teachers and students. */
    fun circulating(): Double = ledger.sumOf { teacherDelta(it) + studentDelta(it) }

    fun treasury(): Double = totalSupply - circulating()

    /** Entries of [studentId] with the balance after each, oldest first. */
    fun studentHistory(studentId: Int): List<Pair<DcoinEntry, Double>> {
        var b = 0.0
        return ledger.filter { it.studentId == studentId }.map { b += studentDelta(it); it to b }
    }

    @Synchronized
    fun record(
        type: String, amount: Double, actorId: String?, teacherId: Int? = null, studentId: Int? = null,
        relatedStudentId: Int? = null, reason: String? = null, className: String? = null, absorbed: Double = 0.0,
    ): DcoinEntry {
        val e = DcoinEntry((entries.maxOfOrNull { it.id } ?: 0) + 1, Instant.now().toString(), type, amount,
            teacherId, studentId, relatedStudentId, reason, actorId, className, absorbed = absorbed)
        entries += e
        return e
    }

    @Synchronized
    fun allocate(actor: Account, teacherId: Int, amount: Double, reason: String) {
        positive(amount)
        teacher(teacherId)
        fromTreasury(amount)
        record("Allocation", amount, actor.id, teacherId = teacherId, reason = reason.ifBlank { null })
    }

    /** A bought top-up of the deposit; no more than its deficit. */
    @Synchronized
    fun replenish(actor: Account, studentId: Int, amount: Double) {
        positive(amount)
        student(studentId)
        val deficit = purse(studentId).deficit
        if (amount > deficit) throw ApiException(400, "TOO_MUCH", "The deposit lacks only ${fmt(deficit)} DC")
        fromTreasury(amount)
        record("DepositReplenishment", amount, actor.id, studentId = studentId)
    }

    @Synchronized
    fun revoke(actor: Account, studentId: Int, amount: Double, reason: String) {
        positive(amount)
        student(studentId)
        if (reason.isBlank()) throw ApiException(400, "REASON_REQUIRED", "A reason is required")
        val balance = studentBalance(studentId)
        if (amount > balance) throw ApiException(400, "INSUFFICIENT", "The student has only ${fmt(balance)} DC")
        record("Revoke", amount, actor.id, studentId = studentId, reason = reason)
    }

    /** How [amount] from [sender] would land with [recipient]; the deposit deficit is filled first. */
    data class TransferSplit(val amount: Double, val deficitBefore: Double, val toDeficit: Double, val senderSpendableAfter: Double, val recipientBalanceAfter: Double)

    fun transferSplit(sender: Int, recipient: Int, amount: Double): TransferSplit {
        positive(amount)
        student(sender)
        student(recipient)
        if (sender == recipient) throw ApiException(400, "SAME_STUDENT", "Sender and recipient are the same student")
        val from = purse(sender)
        if (amount > from.spendable) throw ApiException(400, "INSUFFICIENT", "The sender can send only ${fmt(from.spendable)} DC")
        val to = purse(recipient)
        val toDeficit = min(amount, to.deficit)
        return TransferSplit(amount, to.deficit, toDeficit, from.spendable - amount, to.balance + amount)
    }

    @Synchronized
    fun transfer(actor: Account, sender: Int, recipient: Int, amount: Double, reason: String) {
        val split = transferSplit(sender, recipient, amount)
        val why = reason.ifBlank { null }
        record("TransferSent", amount, actor.id, studentId = sender, relatedStudentId = recipient, reason = why)
        record("TransferReceived", amount, actor.id, studentId = recipient, relatedStudentId = sender, reason = why, absorbed = split.toDeficit)
    }

    /** Gives [amount] to every active student who has had no initial deposit yet; returns how many got it. */
    @Synchronized
    fun initializeDeposits(actor: Account, amount: Double): Int {
        positive(amount)
        val done = ledger.filter { it.type == "InitialDeposit" }.mapNotNull { it.studentId }.toSet()
        val due = activeStudents().filter { it.id !in done }
        fromTreasury(amount * due.size)
        due.forEach { record("InitialDeposit", amount, actor.id, studentId = it.id) }
        return due.size
    }

    /** Teachers with their active students' count; a teacher without active students is left out. */
    fun distribution(): List<Pair<Account, Int>> =
        teachers().map { it to activeStudentsOf(it.teacherId!!) }.filter { it.second > 0 }

    /** The Dcoin students enrolled (not quit) in the classes that [teacherId] teaches. */
    fun activeStudentsOf(teacherId: Int): Int {
        val ids = students().map { it.id }.toSet()
        return synchronized(store.classes) {
            store.classes.classesTaughtBy(teacher(teacherId).id)
                .flatMap { c -> store.classes.activeIn(c.id).map { it.studentId } }.filter { it in ids }.toSet().size
        }
    }

    /** Allocates [amountPerStudent] × active students to every teacher; returns the coins handed out. */
    @Synchronized
    fun distribute(actor: Account, amountPerStudent: Double, reason: String): Double {
        positive(amountPerStudent)
        val plan = distribution()
        if (plan.isEmpty()) throw ApiException(400, "NOTHING_TO_DISTRIBUTE", "No teacher has active students")
        val total = plan.sumOf { it.second * amountPerStudent }
        fromTreasury(total)
        plan.forEach { (t, n) -> record("Allocation", n * amountPerStudent, actor.id, teacherId = t.teacherId, reason = reason.ifBlank { null }) }
        return total
    }

    /** Creates ([id] 0) or updates a reason. */
    @Synchronized
    fun saveReason(id: Int, title: String, titleRu: String?, actionType: String, defaultAmount: Double, sortOrder: Int, isActive: Boolean): DcoinReasonRow {
        if (title.isBlank()) throw ApiException(400, "TITLE_REQUIRED", "A title is required")
        if (actionType !in listOf("award", "revoke")) throw ApiException(400, "BAD_TYPE", "The type must be award or revoke")
        if (defaultAmount < 0) throw ApiException(400, "BAD_AMOUNT", "The amount can't be negative")
        val row = if (id == 0) DcoinReasonRow((reasonRows.maxOfOrNull { it.id } ?: 0) + 1, title).also { reasonRows += it }
        else reasonRows.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Reason not found")
        row.title = title.trim()
        row.titleRu = titleRu?.trim()?.ifBlank { null }
        row.actionType = actionType
        row.defaultAmount = defaultAmount
        row.sortOrder = sortOrder
        row.isActive = isActive
        return row.copy()
    }

    @Synchronized
    fun toggleReason(id: Int): DcoinReasonRow {
        val row = reasonRows.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "Reason not found")
        row.isActive = !row.isActive
        return row.copy()
    }

    private fun positive(amount: Double) {
        if (!(amount > 0)) throw ApiException(400, "BAD_AMOUNT", "The amount must be greater than zero")
    }

    private fun fromTreasury(amount: Double) {
        val t = treasury()
        if (amount > t) throw ApiException(400, "TREASURY_LOW", "The treasury has only ${fmt(t)} DC")
    }

    companion object {
        /** Types that take coins from the student. */
        val OUTGOING = setOf("Revoke", "InvoiceDiscount", "TransferSent", "VendingPurchase")

        private val json = Json { ignoreUnknownKeys = true }

        fun fmt(x: Double): String = if (x == Math.floor(x)) x.toLong().toString() else x.toString()

        /** Reads `dcoin.json` beside the main seed. */
        fun load(seedDir: Path, store: Store): DcoinData =
            DcoinData(json.decodeFromString(DcoinSeed.serializer(), readSeed(seedDir.resolve("dcoin.json"))), store)
    }
}
