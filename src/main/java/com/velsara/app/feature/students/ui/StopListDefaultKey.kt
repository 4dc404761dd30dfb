package com.velsara.app.feature.students.ui

/**
 * Тип контента по умолчанию для элементов стоп-листа.
 */
private val stopListDefaultContentType: (Any?) -> Any? = { null }
