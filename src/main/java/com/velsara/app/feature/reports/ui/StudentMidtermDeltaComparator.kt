/*
 * Orders student rows by delta in ascending order, smallest first; rows with equal deltas compare
 * as 0.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentMidtermDeltaDto

class StudentMidtermDeltaComparator<T> : Comparator<StudentMidtermDeltaDto> {
    override fun compare(left: StudentMidtermDeltaDto, right: StudentMidtermDeltaDto): Int =
        compareValues(left.delta, right.delta)
}
