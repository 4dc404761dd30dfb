/*
 * Orders rows by requiredThirdGrade from highest to lowest by swapping the operands of
 * compareValues; equal values compare as 0.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentTryHarderDto

class StudentTryHarderComparator<T> : Comparator<StudentTryHarderDto> {
    override fun compare(left: StudentTryHarderDto, right: StudentTryHarderDto): Int =
        compareValues(right.requiredThirdGrade, left.requiredThirdGrade)
}
