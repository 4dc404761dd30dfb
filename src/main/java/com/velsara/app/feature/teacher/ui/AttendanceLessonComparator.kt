/*
 * Orders attendance lessons by ascending lessonIndex, so lessons sharing an index compare as
 * equal.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.classes.data.AttendanceLesson

private class AttendanceLessonComparator : Comparator<AttendanceLesson> {
    override fun compare(a: AttendanceLesson, b: AttendanceLesson): Int =
        compareValues(a.lessonIndex, b.lessonIndex)
}
