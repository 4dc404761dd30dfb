package com.velsara.app.feature.student.ui

/** Тип содержимого элемента списка по его индексу. */
private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    /**
     * The type comes from the item itself; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
