package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.StudentClassDto

/**
 * Ключ карточки класса по индексу.
 */
private fun studentClassesItemKey(key: (StudentClassDto) -> Any, items: List<StudentClassDto>): (Int) -> Any =
    { index -> key(items[index]) }
