/*
 * Holds the fields of a class record to be saved, as a kotlinx.serialization data class whose JSON
 * keys are its property names, which every @SerialName here repeats unchanged.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With a default Json, decoding fails if any key other than secondMainTeacherId is absent, even
 * for nullable properties; secondMainTeacherId alone falls back to null.
 */
@Serializable
data class ClassSaveDto(
    val name: String,
    @SerialName("stageId")    val stageId: Int?,
    @SerialName("shiftId")    val shiftId: Int?,
    @SerialName("precedingClassId") val precedingClassId: Int?,
    @SerialName("precedingClassIds") val precedingClassIds: List<Int>,
    val ageGroup: String,
    @SerialName("categoryId") val categoryId: Int?,
    @SerialName("subCategoryId") val subCategoryId: Int?,
    @SerialName("subjectId") val subjectId: Int?,
    @SerialName("branchId")   val branchId: Int,
    @SerialName("roomId")     val roomId: Int?,
    val weeks: Int,
    val classDays: String,
    val startDate: String,
    val endDate: String,
    val maxStudents: Int,
    val displayOrder: Int?,
    @SerialName("mainTeacherId")  val mainTeacherId: Int?,
    @SerialName("supportingTeacherId") val supportingTeacherId: Int?,
    @SerialName("secondMainTeacherId") val secondMainTeacherId: Int? = null
)
