package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.StopListItem

/**
 * Ключ элемента стоп-листа по индексу.
 */
private fun stopListItemKey(key: (StopListItem) -> Any, items: List<StopListItem>): (Int) -> Any =
    { index -> key(items[index]) }
