package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Aggregated Financial Report
 */
@Serializable
data class DcoinFinancialReport(
    val totalDiscountCoinsRedeemed: Double = 0.0,
    val totalDiscountValueInTmt: Double = 0.0,
    val totalDepositCoinsPurchased: Double = 0.0,
    val totalDepositRevenueInTmt: Double = 0.0,
    val netEconomicBalanceInTmt: Double = 0.0,
    val totalCirculatingCoins: Double = 0.0,
    val totalStudentDepositCoins: Double = 0.0,
    val totalStudentSpendableCoins: Double = 0.0,
    val totalTeacherWalletCoins: Double = 0.0,
    val totalInitialDepositsIssued: Double = 0.0,
    val totalTransactionsCount: Int = 0,
    val totalP2PTransactionsCount: Int = 0,
    val totalP2PDeficitAbsorbedCoins: Double = 0.0,
    val totalSupply: Double = 0.0,
    val treasuryAvailableBalance: Double = 0.0,
    val recentEvents: List<DcoinFinancialEvent> = emptyList()
)
