package com.velsara.app.core.update

import kotlinx.serialization.Serializable

/** Сведения о новой версии приложения. Язык заметок выбирает клиент по интерфейсу. */
@Serializable
data class AppUpdateInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val minVersionCode: Int = 0,
    val apk: String = "",
    val size: Long = 0,
    val sha256: String = "",
    val notesTk: String = "",
    val notesRu: String = "",
) {
    /** Заметки «что нового» на языке интерфейса с откатом на другой, если пусто. */
    fun notes(isTurkmen: Boolean): String = when {
        // Whitespace-only notes count as empty, so the other language is used. If both are blank,
        // a blank string is returned.
        isTurkmen -> notesTk.ifBlank { notesRu }
        else -> notesRu.ifBlank { notesTk }
    }
}
