package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StopListItem
import com.velsara.app.feature.students.data.StudentsRepository

/**
 * Удаление записи стоп-листа: при успехе увеличивает ключ перезагрузки списка, ошибку показывает через DzMessenger.
 */
internal suspend fun stopListDelete(
    repository: StudentsRepository,
    item: StopListItem,
    reloadKey: MutableState<Int>
) {
    // Bumping the key only on success makes the list reload. A failure leaves the key unchanged
    // and the exception is shown instead.
    val result = repository.deleteStopList(item.id)
    if (result.isSuccess) reloadKey.value++
    result.exceptionOrNull()?.let(DzMessenger::error)
}
