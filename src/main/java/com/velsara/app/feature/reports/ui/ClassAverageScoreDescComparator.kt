/*
 * Orders class rank rows by averageScore from highest to lowest, because compareValues is given
 * the right row first.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.ClassPerformanceRankDto

class ClassAverageScoreDescComparator<T> : Comparator<ClassPerformanceRankDto> {
    override fun compare(left: ClassPerformanceRankDto, right: ClassPerformanceRankDto): Int =
        compareValues(right.averageScore, left.averageScore)
}
