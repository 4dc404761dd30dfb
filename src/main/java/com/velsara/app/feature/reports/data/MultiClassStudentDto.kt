/*
 * Holds one student's details, contact numbers, coin balance and enrolled classes as a
 * kotlinx.serialization data class.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any field; enrolledClassesCount
 * is read as given, not computed from classes.
 */
@Serializable
data class MultiClassStudentDto(
    val studentId: Int = 0,
    val fullName: String = "",
    val birthDate: String? = null,
    val age: Int = 0,
    val mobilePhone: String? = null,
    val parentName: String? = null,
    val parentPhone: String? = null,
    val enrolledClassesCount: Int = 0,
    val dcoinBalance: Double = 0.0,
    val classes: List<EnrolledClassBriefDto> = emptyList(),
)
