/*
 * Serializable record of one upcoming birthday; phone is the only nullable field.
 */
package com.velsara.app.feature.dashboard.data

import kotlinx.serialization.Serializable

/**
 * Defaults fill any keys absent during decoding.
 */
@Serializable
data class BirthdayUpcoming(
    val id: Int = 0,
    val name: String = "",
    val birthDate: String = "",
    val age: Int = 0,
    val phone: String? = null,
    val diffDays: Int = 0
)
