/*
 * Holds one class's detail data for kotlinx.serialization: the class info, permission flags, the
 * Dcoin settings and balance, and two student lists.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that omits a field still decodes, giving false flags, a
 * zero balance and empty lists.
 */
@Serializable
data class ClassDetailDto(
    val classInfo: ClassInfoDto = ClassInfoDto(),
    val canManageClasses:  Boolean = false,
    val canManageTeachers: Boolean = false,
    val canManageStudents: Boolean = false,
    val canManageTeaching: Boolean = false,
    val canManageExams: Boolean = false,
    val canAwardDcoin: Boolean = false,
    val isDcoinEnabled:    Boolean = false,
    val teacherDcoinBalance: Double = 0.0,
    val students:     List<ClassStudentItem> = emptyList(),
    val quitStudents: List<ClassStudentItem> = emptyList()
)
