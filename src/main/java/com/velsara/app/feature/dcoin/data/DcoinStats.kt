/*
 * Holds aggregate balances, supply figures and exchange rates for the coin as one serializable
 * value.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field and
 * fills it with zero.
 */
@Serializable
data class DcoinStats(
    val totalTeacherBalance: Double = 0.0,
    val totalStudentBalance: Double = 0.0,
    val totalAllocated: Double = 0.0,
    val totalAwarded: Double = 0.0,
    val totalTransactionsCount: Int = 0,
    val totalSupply: Double = 0.0,
    val treasuryBalance: Double = 0.0,
    val circulatingSupply: Double = 0.0,
    val requiredDepositCoins: Double = 0.0,
    val redemptionRateInTmt: Double = 0.0,
    val replenishmentRateInTmt: Double = 0.0
)
