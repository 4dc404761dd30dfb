package com.velsara.app.feature.students.ui

// Default contentType for items(...): every item gets a null content type.
object NoItemKey : (Any) -> Any? {
    /**
     * All rows share one null content type, so any row may reuse another row's composition.
     */
    override fun invoke(item: Any): Any? = null
}
