/*
 * Holds one student's detail record decoded with kotlinx.serialization: name parts, birth date,
 * document, location and school, parent contacts and phones, avatar and login state, a nested
 * parent account and pending avatar request, and Dcoin balance and history.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any key may be absent from the payload: id falls back to 0,
 * fullName to an empty string, flags to false, amounts to 0.0, history to an empty list and the
 * rest to null.
 */
@Serializable
data class StudentDetailDto(
    val id: Int = 0,
    val fullName: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val fathersName: String? = null,
    val birthDate: String? = null,
    val documentDisplay: String? = null,
    val welayat: String? = null,
    val etrap: String? = null,
    val address: String? = null,
    val addressRegion: String? = null,
    val school: String? = null,
    val parentSurname: String? = null,
    val parentName: String? = null,
    val relativeness: String? = null,
    val mobilePhone: String? = null,
    val phone2: String? = null,
    val homePhone: String? = null,
    val avatarUrl: String? = null,
    val hasPassword: Boolean = false,
    val hasCustomPassword: Boolean = false,
    val loginId: String? = null,
    val username: String? = null,
    val webLoginIdentifier: String? = null,
    val parentAccount: StudentParentAccountDto? = null,
    val pendingAvatarRequest: PendingAvatarDto? = null,
    val isDcoinEnabled: Boolean = false,
    val studentDcoinBalance: Double = 0.0,
    val totalLifetimeEarned: Double = 0.0,
    val dcoinHistory: List<StudentDcoinHistoryItem> = emptyList(),
)
