/*
 * Holds one birthday entry for kotlinx.serialization, where each field has a default so missing
 * keys still decode.
 */
package com.velsara.app.feature.dashboard.data

import kotlinx.serialization.Serializable

/**
 * Missing class name and phone decode as a dash, while missing name and birthday decode as empty
 * strings.
 */
@Serializable
data class BirthdayItem(
    val id:        Int     = 0,
    val fullname:  String  = "",
    val className: String  = "—",
    val birthday:  String  = "",
    val age:       Int     = 0,
    val phone:     String  = "—",
    val diffDays:  Int     = 0,
)
