/*
 * Maps a student to fullName for joining the exempt-or-repeater list.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentBookStatusDto

internal object ReceivedStudentName : (StudentBookStatusDto) -> CharSequence {
    override fun invoke(s: StudentBookStatusDto) = s.fullName
}
