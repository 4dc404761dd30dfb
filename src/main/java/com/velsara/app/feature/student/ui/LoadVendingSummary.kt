package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.student.data.StudentPortalRepository
import com.velsara.app.feature.student.data.StudentVendingSummaryDto

/** Загружает сводку по вендингу и при успехе сохраняет её в состоянии экрана. */
private suspend fun StudentPortalRepository.loadVendingSummary(
    profileId: Int,
    vendingSummary: MutableState<StudentVendingSummaryDto?>,
) {
    // On failure nothing is written, so the previous summary stays in state and no error is shown.
    getVendingSummary(profileId).onSuccess { summary -> vendingSummary.value = summary }
}
