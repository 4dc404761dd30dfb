/*
 * Maps an index to the content type of the teacher at that position, using the supplied function.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinTeacher

private class TeacherContentType(
    private val contentType: (DcoinTeacher) -> Any?,
    private val items: List<DcoinTeacher>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? { return this@TeacherContentType.contentType(this@TeacherContentType.items[index]) }
}
