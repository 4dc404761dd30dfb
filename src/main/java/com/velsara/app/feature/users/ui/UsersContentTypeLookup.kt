/*
 * Adapts a per-item content-type function into an index lookup by applying it to the item at each
 * position.
 */
package com.velsara.app.feature.users.ui

import com.velsara.app.feature.users.data.AdminUserItem

class UsersContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<AdminUserItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
