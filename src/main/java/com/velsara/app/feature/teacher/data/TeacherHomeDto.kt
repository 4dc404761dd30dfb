/*
 * Decoded teacher home payload; absent keys fall back to empty defaults, and nextLesson stays null
 * when no lesson is sent.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherHomeDto(
    val teacher: TeacherInfoDto = TeacherInfoDto(),
    val nextLesson: TeacherNextLessonDto? = null,
    val groups: List<TeacherGroupDto> = emptyList(),
    val dcoin: TeacherWalletDto = TeacherWalletDto(),
)
