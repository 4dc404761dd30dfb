package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/** One student of the stages report's roster, with contact and origin details. */
@Serializable
data class CategoryStudentRosterItemDto(
    val studentId: Int = 0,
    val fullName: String = "",
    val gender: String? = null,
    val age: Int = 0,
    val birthDate: String? = null,
    val mobilePhone: String? = null,
    val phone2: String? = null,
    val categoryName: String? = null,
    val subCategoryName: String? = null,
    val subjectName: String? = null,
    val className: String? = null,
    val originStatus: String? = null,
    val originLabel: String? = null,
    val addressLine1: String? = null,
    val addressRegion: String? = null,
    val school: String? = null,
    val welayatName: String? = null,
    val etrapName: String? = null,
)
