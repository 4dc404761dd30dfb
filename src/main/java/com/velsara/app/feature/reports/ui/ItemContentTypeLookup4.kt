/*
 * Builds the body of a card for a student enrolled in several classes: a header, a class-count
 * badge, one row per enrollment with its attendance badge, then actions. The cashback button
 * writes a target into the shared cashback state, which awardCashback clears after a successful
 * award.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzButtonVariant
import com.velsara.app.core.ui.components.DzCardHeader
import com.velsara.app.core.ui.components.DzListItem
import com.velsara.app.core.ui.components.DzText
import com.velsara.app.feature.reports.data.MultiClassStudentDto

@Composable
internal fun MultiClassStudentCardContent(
    sessionRepo: SessionRepository,
    student: MultiClassStudentDto,
    onNavigate: ((String) -> Unit)?,
    cashback: MutableState<CashbackTarget?>,
) {
    DzCardHeader(
        initials = student.fullName,
        title = student.fullName,
        subtitle = "${student.phone ?: "Telefon raqami yoq"} · JSh: ${student.parentPhone ?: "-"}",
    )
    DzBadge(
        text = "${student.classCount} guruh",
        color = GL.BlueMid, textColor = GL.BlueDk
    )
    DzText(
        EduVocab.Student.PROGRAM_MAP_TITLE.uppercase(),
        style = MaterialTheme.typography.labelSmall
    )
    // One row per enrollment; with no enrollments only the section title is shown.
    student.enrollments.forEach { enrollment ->
        DzListItem(
            icon = Icons.Outlined.Bookmark,
            iconBg = GL.BlueMid,
            iconTint = GL.BlueDk,
            title = enrollment.className,
            subtitle = "${enrollment.courseName} darajasi · filial: ${enrollment.branchName}",
            meta = "Keyingi guruh: ${enrollment.nextClassName ?: "universitetga o'tgan"}",
            trailing = {
                DzBadge(
                    text = "${enrollment.attendancePercent}%",
                    color = if (enrollment.attendancePercent < 70) {
                        // Below 70 counts as low attendance: 69 gets the red pair and exactly 70
                        // gets green, and the same test picks both the badge colour and the text
                        // colour.
                        GL.RedLight
                    } else {
                        GL.GreenLight
                    },
                    textColor = if (enrollment.attendancePercent < 70) {
                        GL.RedDark
                    } else {
                        GL.GreenDark
                    },
                )
            },
        )
    }
    // The target collects the studentId of every enrollment, so one award covers each class record
    // of this student, and the label is the full name.
    DzButton(
        text = "Cashback berdim",
        onClick = {
            cashback.value = CashbackTarget(
                ids = student.enrollments.map { it.studentId },
                label = student.fullName,
            )
        },
        variant = DzButtonVariant.SECONDARY,
        fillMaxWidth = true,
    )
    // The help shortcut appears only when the current session value is a support session.
    if (sessionRepo.session.value.isSupport) {
        DzButton(
            text = "Talabalar bo'limini ochdim",
            onClick = { onNavigate?.invoke(Routes.SUPPORT_HELP) },
            variant = DzButtonVariant.SECONDARY,
            fillMaxWidth = true,
        )
    }
}
