/*
 * Wraps the multi-class student body in a card, reordering the arguments because that content
 * function takes the session repository before the student.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.MultiClassStudentDto

@Composable
internal fun MultiClassStudentCard(
    student: MultiClassStudentDto,
    sessionRepo: SessionRepository,
    onNavigate: ((String) -> Unit)?,
    cashback: MutableState<CashbackTarget?>,
) = DzCard {
    MultiClassStudentCardContent(sessionRepo, student, onNavigate, cashback)
}
