/*
 * Holds a serializable snapshot of an SMS gateway device's online state, battery, carrier and
 * daily message counts.
 */
package com.velsara.app.feature.sms.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to false, null or zero
 * instead of failing.
 */
@Serializable
data class SmsGatewayStatusDto(
    val isOnline: Boolean = false,
    val lastSeen: String? = null,
    val batteryLevel: Int? = null,
    val isCharging: Boolean? = null,
    val simCarrier: String? = null,
    val deviceName: String? = null,
    val pendingCount: Int = 0,
    val processingCount: Int = 0,
    val sentTodayCount: Int = 0,
    val failedTodayCount: Int = 0
)
