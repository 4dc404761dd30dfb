/*
 * Orders teacher rank rows by averageScore from highest to lowest, because passing the right row
 * first reverses the natural order of compareValues.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto

class TeacherAverageScoreDescComparator<T> : Comparator<TeacherPerformanceRankDto> {
    override fun compare(left: TeacherPerformanceRankDto, right: TeacherPerformanceRankDto): Int =
        compareValues(right.averageScore, left.averageScore)
}
