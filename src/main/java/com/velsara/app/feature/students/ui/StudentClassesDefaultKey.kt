package com.velsara.app.feature.students.ui

/**
 * Тип контента по умолчанию для карточек классов.
 */
private val studentClassesDefaultContentType: (Any?) -> Any? = { null }
