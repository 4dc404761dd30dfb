package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.StudentClassDto

/**
 * Тип контента карточки класса по индексу.
 */
private fun studentClassesItemContentType(
    contentType: (StudentClassDto) -> Any?,
    items: List<StudentClassDto>
): (Int) -> Any? =
    { index -> contentType(items[index]) }
