package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.util.LiveQr
import com.velsara.app.core.util.keepQrFresh
import com.velsara.app.feature.student.data.StudentPortalRepository

/** Поддерживает QR в актуальном состоянии и передаёт каждое обновление в состояние экрана. */
private suspend fun StudentPortalRepository.keepLiveQr(profileId: Int, liveQr: MutableState<LiveQr?>) =
    keepQrFresh(
        fetch = { fetchDynamicQr(profileId) },
        onChange = { liveQr.value = it },
    )
