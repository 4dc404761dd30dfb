package com.velsara.app.feature.student.ui

/** Ключ элемента списка по его индексу. */
private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    /**
     * The key comes from the item, not its position; index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
