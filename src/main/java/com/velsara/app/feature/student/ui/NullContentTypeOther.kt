package com.velsara.app.feature.student.ui

/** Тип содержимого элемента списка по умолчанию: всегда null. */
private data object NullContentTypeOther : (Any) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any): Any? = null
}
