package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/** جواب اختبارات صنف */
@Serializable
data class ClassExamsResponse(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val stageName: String? = null,
    val exams: List<ExamItem> = emptyList(),
)
