package com.velsara.app.feature.student.ui

import androidx.compose.runtime.Composable
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.PortalIdPanel
import com.velsara.app.feature.student.data.StudentProfileDto

/** The student's ID card at the top of the study tab: the student ID badge over the full name. */
@Composable
fun StudentIdCard(profile: StudentProfileDto) {
    PortalIdPanel(L.studentIdBadge(profile.studentId.uppercase()), profile.fullName)
}
