/*
 * Holds one student's row in a class as a kotlinx-serializable data class: contact and parent
 * details, book status, balance, exam grades and retake info. Every property has a default, so a
 * field absent from the input decodes to that default. The helper members read per-exam values by
 * index and fall back to "—" or null when an index is past the end of a list.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Sinfdagi bitta talaba.
 */
@Serializable
data class ClassStudentItem(
    val studentId: Int = 0,
    val classStudentsId: Int = 0,
    val agreementNo: String? = null,
    val name: String = "",
    val fullName: String = "",
    val birthDate: String? = null,
    val documentDisplay: String? = null,
    val mobilePhone: String? = null,
    val phone2: String? = null,
    val homePhone: String? = null,
    val parentPhone: String? = null,
    val parentName: String? = null,
    val parent: String? = null,
    val hasBook: Boolean = false,
    val bookLocked: Boolean = false,
    val bookGivenDate: String? = null,
    val dcoinBalance: Double = 0.0,
    val exams: List<Int?> = emptyList(),
    val examRetakes: List<ExamRetakeInfo?>? = null,
    val averageGrade: Double = 0.0,
    val invoiceId: Int = 0,
    val paymentExists: Boolean = false,
    /** Boshlanish sanasi. */
    val startDate: String? = null,
    /** Tugash sanasi. */
    val endDate: String? = null,
) {
    /**
     * Uses fullName unless it is empty or whitespace only, then name; for example fullName "  "
     * with name "Ali" gives "Ali", and if both are blank the result is blank.
     */
    val displayName: String get() = fullName.ifBlank { name }

    /** Index bo'yicha baho (yo'q bo'lsa — "—"). */
    fun exam(index: Int): String = exams.getOrNull(index)?.toString() ?: "—"

    /** [index] imtihondan qayta topshirilganmi. */
    fun isRetake(index: Int): Boolean = examRetakes?.getOrNull(index)?.isRetake == true

    /** Qayta topshirilgan bo'lsa — birinchi urinish ball. */
    fun originalGrade(index: Int): Int? = examRetakes?.getOrNull(index)?.originalGrade
}
