package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.StopListItem

/**
 * Тип контента элемента стоп-листа по индексу.
 */
private fun stopListItemContentType(contentType: (StopListItem) -> Any?, items: List<StopListItem>): (Int) -> Any? =
    { index -> contentType(items[index]) }
