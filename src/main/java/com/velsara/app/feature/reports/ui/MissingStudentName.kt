/*
 * Maps a student to fullName for joining the missing-student list.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentBookStatusDto

internal object MissingStudentName : (StudentBookStatusDto) -> CharSequence {
    override fun invoke(s: StudentBookStatusDto) = s.fullName
}
