/*
 * Models the app update lifecycle as states; every state except None carries the AppUpdateInfo and
 * a mandatory flag.
 */
package com.velsara.app.core.update

/** Состояние обновления приложения. */
sealed interface AppUpdateState {
    /**
     * No update to show.
     */
    data object None : AppUpdateState

    /** Найдено обновление. */
    data class Available(val info: AppUpdateInfo, val mandatory: Boolean, val failed: Boolean = false) : AppUpdateState

    /** Обновление готово к установке. */
    data class Ready(val info: AppUpdateInfo, val mandatory: Boolean) : AppUpdateState

    /**
     * Download underway, with its progress as a Float.
     */
    data class Downloading(val info: AppUpdateInfo, val mandatory: Boolean, val progress: Float) : AppUpdateState
}
