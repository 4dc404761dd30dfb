package com.velsara.app.feature.student.ui

import com.velsara.app.feature.student.data.StudentPortalRepository

/** Запрашивает динамический QR профиля и возвращает его строку. */
internal suspend fun StudentPortalRepository.fetchDynamicQr(profileId: Int): Result<String> =
    getDynamicQr(profileId).map { it.qr }
