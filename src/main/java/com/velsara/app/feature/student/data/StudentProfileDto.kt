/*
 * Carries a student's profile (identity, parent and contact details, avatar, coin balance and
 * history, classes and vending card) as one object for kotlinx.serialization.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a field missing from the decoded input takes that value: a
 * payload without isDcoinEnabled decodes as true, one without classes decodes as an empty list,
 * and the nullable fields become null.
 */
@Serializable
data class StudentProfileDto(
    val id: Int = 0,
    val studentId: String = "",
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
    val avatarRequest: StudentAvatarRequestDto? = null,
    val studentDcoinBalance: Double = 0.0,
    val totalLifetimeEarned: Double = 0.0,
    val isDcoinEnabled: Boolean = true,
    val dcoinHistory: List<StudentPortalDcoinHistoryItem> = emptyList(),
    val minAcademicStageNumber: Int = 19,
    val hasCustomPassword: Boolean = false,
    val classes: List<StudentPortalClassDto> = emptyList(),
    val vendingCard: StudentVendingCardDto? = null,
)
