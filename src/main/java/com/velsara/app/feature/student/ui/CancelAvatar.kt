package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentPortalRepository

/** Отменяет ожидающий аватар: при успехе перезагружает профиль, при ошибке показывает её, затем снимает флаг отмены. */
internal suspend fun StudentPortalRepository.cancelAvatar(
    reloadKey: MutableState<Int>,
    cancelingAvatar: MutableState<Boolean>,
) {
    // Success bumps reloadKey; failure leaves it unchanged.
    cancelPendingAvatar()
        .onSuccess { reloadKey.value++ }
        .onFailure(DzMessenger::error)
    // The flag is cleared after success and failure alike, so cancelling can be retried.
    cancelingAvatar.value = false
}
