package com.velsara.app.core.ui.components

/** [dzExcelAction] için sütun tanımlayıcı (DSL). Başlık + değer fabrikası çiftleri toplar. */
class DzColumns<T> {
    /**
     * headers and values grow together, so the same index in both lists describes one column, in
     * the order col was called.
     */
    internal val headers = mutableListOf<String>()
    internal val values = mutableListOf<(T) -> Any?>()
    fun col(header: String, value: (T) -> Any?) {
        headers += header
        values += value
    }
}
