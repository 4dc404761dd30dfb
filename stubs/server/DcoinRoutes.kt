// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/dcoin/* — Dcoin administration over the ledger in DcoinData.kt: overview, financial
// report, reasons, allocate, top-up, revoke, transfer (with preview), initial deposits, distribution (with preview).
package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable

@Serializable
data class DcoinStatsDto(
    val totalTeacherBalance: Double, val totalStudentBalance: Double, val totalAllocated: Double, val totalAwarded: Double,
    val totalTransactionsCount: Int, val totalSupply: Double, val treasuryBalance: Double, val circulatingSupply: Double,
    val requiredDepositCoins: Double, val redemptionRateInTmt: Double, val replenishmentRateInTmt: Double,
)

@Serializable
data class DcoinTeacherDto(
    val id: Int, val fullName: String, val nickname: String?, val email: String?, val job: String?,
    val balance: Double, val totalAwarded: Double, val lastUpdated: String?,
)

@Serializable
data class DcoinStudentDto(
    val id: Int, val fullName: String, val balance: Double, val depositBalance: Double, val depositDeficit: Double,
    val spendableBalance: Double, val lifetimeEarned: Double, val lastUpdated: String?, val daysSinceAttendance: Int?,
    val homeworkCompleted: Int, val homeworkAssigned: Int,
)

@Serializable
data class DcoinTransactionDto(
    val id: Long, val createdAt: String, val type: String, val amount: Double, val reason: String?, val actorName: String?,
    val teacherName: String?, val studentName: String?, val relatedStudentName: String?, val className: String?,
    val invoiceId: Int?, val teacherBalanceAfter: Double?, val studentBalanceAfter: Double?,
)

@Serializable
data class DcoinOverview(
    val stats: DcoinStatsDto, val canAllocate: Boolean, val teachers: List<DcoinTeacherDto>,
    val students: List<DcoinStudentDto>, val transactions: List<DcoinTransactionDto>,
)

@Serializable
data class DcoinFinancialEventDto(
    val id: Long, val type: String, val amount: Double, val tmtValue: Double?, val studentName: String?,
    val reason: String?, val invoiceId: Int?, val createdAt: String,
)

@Serializable
data class DcoinFinancialReportDto(
    val totalDiscountCoinsRedeemed: Double, val totalDiscountValueInTmt: Double, val totalDepositCoinsPurchased: Double,
    val totalDepositRevenueInTmt: Double, val netEconomicBalanceInTmt: Double, val totalCirculatingCoins: Double,
    val totalStudentDepositCoins: Double, val totalStudentSpendableCoins: Double, val totalTeacherWalletCoins: Double,
    val totalInitialDepositsIssued: Double, val totalTransactionsCount: Int, val totalP2PTransactionsCount: Int,
    val totalP2PDeficitAbsorbedCoins: Double, val totalSupply: Double, val treasuryAvailableBalance: Double,
    val recentEvents: List<DcoinFinancialEventDto>,
)

@Serializable
data class DcoinAllocateBody(val teacherId: Int, val amount: Double, val reason: String)

@Serializable
data class DcoinAmountBody(val amount: Double)

@Serializable
data class DcoinRevokeBody(val amount: Double, val reason: String)

@Serializable
data class DcoinTransferBody(val senderStudentId: Int, val recipientStudentId: Int, val amount: Double, val reason: String = "")

@Serializable
data class DcoinTransferPreviewDto(
    val amountToSend: Double, val recipientDeficitBefore: Double, val coinsToDeficit: Double, val coinsToSpendable: Double,
    val coinsAbsorbed: Double, val senderSpendableBalanceAfter: Double, val recipientTotalBalanceAfter: Double,
)

@Serializable
data class DcoinDistributeBody(val amountPerStudent: Double, val reason: String)

@Serializable
data class DcoinTeacherShareDto(val teacherId: Int, val teacherName: String, val activeStudentsCount: Int, val allocatedCoins: Double)

@Serializable
data class DcoinDistributionPreviewDto(
    val teachersCount: Int, val totalStudentsCount: Int, val amountPerStudent: Double, val totalCoinsRequired: Double,
    val treasuryAvailable: Double, val teachers: List<DcoinTeacherShareDto>,
)

@Serializable
data class DcoinSaveReasonBody(
    val id: Int = 0, val title: String, val titleRu: String? = null, val actionType: String = "award",
    val defaultAmount: Double = 0.0, val sortOrder: Int = 0, val isActive: Boolean = true,
)

/** A staff account holding [permission]; 403 otherwise. */
private fun ApplicationCall.dcoinStaff(store: Store, permission: String): Account =
    requireKind(store, Kind.STAFF).also {
        if (permission !in store.permissionsOf(it)) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    }

private fun DcoinData.overview(canAllocate: Boolean): DcoinOverview {
    val entries = ledger
    val teachers = teachers().map { t ->
        val own = entries.filter { it.teacherId == t.teacherId }
        DcoinTeacherDto(t.teacherId!!, t.name, null, t.login, t.roles.joinToString(", "), own.sumOf(::teacherDelta),
            own.filter { it.type == "Award" }.sumOf { it.amount }, own.lastOrNull()?.at)
    }
    val students = students().map { s ->
        val p = purse(s.id)
        val own = entries.filter { it.studentId == s.id }
        val (done, assigned) = homework(s.id)
        DcoinStudentDto(s.id, s.name, p.balance, p.deposit, p.deficit, p.spendable,
            own.filter { it.type == "Award" }.sumOf { it.amount }, own.lastOrNull()?.at, daysSinceAttendance(s.id), done, assigned)
    }
    val teacherRun = mutableMapOf<Int, Double>()
    val studentRun = mutableMapOf<Int, Double>()
    val transactions = entries.map { e ->
        val tAfter = e.teacherId?.let { id -> teacherRun.merge(id, teacherDelta(e), Double::plus) }
        val sAfter = e.studentId?.let { id -> studentRun.merge(id, studentDelta(e), Double::plus) }
        DcoinTransactionDto(e.id, e.at, e.type, e.amount, e.reason, accountName(e.actorId), teacherName(e.teacherId),
            studentName(e.studentId), studentName(e.relatedStudentId), e.className, e.invoiceId,
            tAfter.takeIf { e.type == "Allocation" || e.type == "Award" }, sAfter)
    }.reversed()
    val stats = DcoinStatsDto(
        totalTeacherBalance = teachers.sumOf { it.balance },
        totalStudentBalance = students.sumOf { it.balance },
        totalAllocated = entries.filter { it.type == "Allocation" }.sumOf { it.amount },
        totalAwarded = entries.filter { it.type == "Award" }.sumOf { it.amount },
        totalTransactionsCount = entries.size,
        totalSupply = totalSupply,
        treasuryBalance = treasury(),
        circulatingSupply = circulating(),
        requiredDepositCoins = requiredDeposit,
        redemptionRateInTmt = redemptionRateInTmt,
        replenishmentRateInTmt = replenishmentRateInTmt,
    )
    return DcoinOverview(stats, canAllocate, teachers, students, transactions)
}

private fun DcoinData.financialReport(): DcoinFinancialReportDto {
    val entries = ledger
    fun sum(type: String) = entries.filter { it.type == type }.sumOf { it.amount }
    val discount = sum("InvoiceDiscount")
    val purchased = sum("DepositReplenishment")
    val purses = students().map { purse(it.id) }
    val teacherCoins = teachers().sumOf { teacherBalance(it.teacherId!!) }
    val events = entries.filter { it.type in FINANCIAL_EVENTS }.reversed().take(20).map { e ->
        val rate = when (e.type) {
            "InvoiceDiscount" -> redemptionRateInTmt
            "DepositReplenishment" -> replenishmentRateInTmt
            else -> null
        }
        DcoinFinancialEventDto(e.id, e.type, e.amount, rate?.let { e.amount * it }, studentName(e.studentId), e.reason, e.invoiceId, e.at)
    }
    return DcoinFinancialReportDto(
        totalDiscountCoinsRedeemed = discount,
        totalDiscountValueInTmt = discount * redemptionRateInTmt,
        totalDepositCoinsPurchased = purchased,
        totalDepositRevenueInTmt = purchased * replenishmentRateInTmt,
        netEconomicBalanceInTmt = purchased * replenishmentRateInTmt - discount * redemptionRateInTmt,
        totalCirculatingCoins = circulating(),
        totalStudentDepositCoins = purses.sumOf { it.deposit },
        totalStudentSpendableCoins = purses.sumOf { it.spendable },
        totalTeacherWalletCoins = teacherCoins,
        totalInitialDepositsIssued = sum("InitialDeposit"),
        totalTransactionsCount = entries.size,
        totalP2PTransactionsCount = entries.count { it.type == "TransferSent" },
        totalP2PDeficitAbsorbedCoins = entries.filter { it.type == "TransferReceived" }.sumOf { it.absorbed },
        totalSupply = totalSupply,
        treasuryAvailableBalance = treasury(),
        recentEvents = events,
    )
}

private val FINANCIAL_EVENTS = setOf("InitialDeposit", "DepositReplenishment", "InvoiceDiscount")

private fun ApplicationCall.dcoinIntParam(name: String): Int =
    parameters[name]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid $name")

fun Route.dcoinRoutes(store: Store) {
    val dcoin = store.dcoin
    route("/api/admin/dcoin") {
        get {
            val a = call.dcoinStaff(store, "DcoinView")
            call.respond(dcoin.overview("DcoinAllocate" in store.permissionsOf(a)))
        }
        get("/financial-report") {
            call.dcoinStaff(store, "DcoinView")
            call.respond(dcoin.financialReport())
        }
        get("/reasons") {
            call.requireKind(store, Kind.STAFF)
            val type = call.request.queryParameters["actionType"]
            call.respond(dcoin.reasons.filter { type == null || it.actionType == type }.sortedBy { it.sortOrder })
        }
        post("/reasons") {
            call.dcoinStaff(store, "DcoinAllocate")
            val b = call.receive<DcoinSaveReasonBody>()
            val row = dcoin.saveReason(0, b.title, b.titleRu, b.actionType, b.defaultAmount, b.sortOrder, b.isActive)
            call.respond(ApiMessage(true, "Reason saved", row.id))
        }
        put("/reasons/{id}") {
            call.dcoinStaff(store, "DcoinAllocate")
            val b = call.receive<DcoinSaveReasonBody>()
            val row = dcoin.saveReason(call.dcoinIntParam("id"), b.title, b.titleRu, b.actionType, b.defaultAmount, b.sortOrder, b.isActive)
            call.respond(ApiMessage(true, "Reason saved", row.id))
        }
        delete("/reasons/{id}") {
            call.dcoinStaff(store, "DcoinAllocate")
            val row = dcoin.toggleReason(call.dcoinIntParam("id"))
            call.respond(ApiMessage(true, if (row.isActive) "Reason enabled" else "Reason disabled", row.id))
        }
        post("/allocate") {
            val a = call.dcoinStaff(store, "DcoinAllocate")
            val b = call.receive<DcoinAllocateBody>()
            dcoin.allocate(a, b.teacherId, b.amount, b.reason)
            call.respond(ApiMessage(true, "${DcoinData.fmt(b.amount)} DC → ${dcoin.teacherName(b.teacherId)}"))
        }
        post("/student/{studentId}/replenish") {
            val a = call.dcoinStaff(store, "DcoinAllocate")
            val id = call.dcoinIntParam("studentId")
            val b = call.receive<DcoinAmountBody>()
            dcoin.replenish(a, id, b.amount)
            call.respond(ApiMessage(true, "${dcoin.studentName(id)}: +${DcoinData.fmt(b.amount)} DC (${DcoinData.fmt(b.amount * dcoin.replenishmentRateInTmt)} TMT)"))
        }
        post("/student/{studentId}/revoke") {
            val a = call.dcoinStaff(store, "DcoinAllocate")
            val id = call.dcoinIntParam("studentId")
            val b = call.receive<DcoinRevokeBody>()
            dcoin.revoke(a, id, b.amount, b.reason)
            call.respond(ApiMessage(true, "${dcoin.studentName(id)}: -${DcoinData.fmt(b.amount)} DC"))
        }
        post("/transfer/preview") {
            call.dcoinStaff(store, "DcoinView")
            val b = call.receive<DcoinTransferBody>()
            val s = dcoin.transferSplit(b.senderStudentId, b.recipientStudentId, b.amount)
            call.respond(DcoinTransferPreviewDto(s.amount, s.deficitBefore, s.toDeficit, s.amount - s.toDeficit, s.toDeficit,
                s.senderSpendableAfter, s.recipientBalanceAfter))
        }
        post("/transfer") {
            val a = call.dcoinStaff(store, "DcoinView")
            val b = call.receive<DcoinTransferBody>()
            dcoin.transfer(a, b.senderStudentId, b.recipientStudentId, b.amount, b.reason)
            call.respond(ApiMessage(true, "${dcoin.studentName(b.senderStudentId)} → ${dcoin.studentName(b.recipientStudentId)}: ${DcoinData.fmt(b.amount)} DC"))
        }
        post("/initial/initialize-deposits") {
            val a = call.dcoinStaff(store, "DcoinAllocate")
            val amount = call.receiveText().trim().toDoubleOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid request body")
            val n = dcoin.initializeDeposits(a, amount)
            call.respond(ApiMessage(true, "$n talyba ${DcoinData.fmt(amount)} DC depozit berildi"))
        }
        get("/teachers/distribution-preview") {
            call.dcoinStaff(store, "DcoinAllocate")
            val per = call.request.queryParameters["amountPerStudent"]?.toDoubleOrNull()
                ?: throw ApiException(400, "BAD_REQUEST", "Invalid amountPerStudent")
            val plan = dcoin.distribution()
            val shares = plan.map { (t, n) -> DcoinTeacherShareDto(t.teacherId!!, t.name, n, n * per) }
            call.respond(DcoinDistributionPreviewDto(shares.size, shares.sumOf { it.activeStudentsCount }, per,
                shares.sumOf { it.allocatedCoins }, dcoin.treasury(), shares))
        }
        post("/initial/distribute-teachers") {
            val a = call.dcoinStaff(store, "DcoinAllocate")
            val b = call.receive<DcoinDistributeBody>()
            val total = dcoin.distribute(a, b.amountPerStudent, b.reason)
            call.respond(ApiMessage(true, "Mugallymlara ${DcoinData.fmt(total)} DC paýlandy"))
        }
    }
}
