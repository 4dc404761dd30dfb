/*
 * Gets the key for the teacher at an index by applying the key function to the item at that
 * position.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinTeacher

private class TeacherKey(
    private val key: (DcoinTeacher) -> Any,
    private val items: List<DcoinTeacher>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any { return this@TeacherKey.key(this@TeacherKey.items[index]) }
}
