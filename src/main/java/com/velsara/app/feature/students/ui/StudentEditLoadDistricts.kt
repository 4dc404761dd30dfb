package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.students.data.OptionItem
import com.velsara.app.feature.students.data.StudentsRepository

/**
 * Загрузить районы для выбранного элемента в состояние; при ошибке состояние не меняется.
 */
internal suspend fun loadDistricts(
    repository: StudentsRepository,
    w: OptionItem,
    districts: MutableState<List<OptionItem>>
) {
    val result = repository.getDistricts(w.id)
    // On failure the previous district list stays in place and nothing is reported.
    if (result.isSuccess) districts.value = result.getOrThrow()
}
