/*
 * Lists the dialogs the class detail view can show. Five of them carry the student they act on,
 * and four are class-wide objects. Because the interface is sealed, a when over it can be
 * exhaustive.
 */
package com.velsara.app.feature.classes.ui

import com.velsara.app.feature.classes.data.ClassStudentItem

internal sealed interface DetailDialog {
    data class Delete(val student: ClassStudentItem) : DetailDialog
    data class Switch(val student: ClassStudentItem) : DetailDialog
    data class Quit(val student: ClassStudentItem) : DetailDialog
    data class BookRemove(val student: ClassStudentItem) : DetailDialog
    data class Dcoin(val student: ClassStudentItem) : DetailDialog
    data object Teachers : DetailDialog
    data object Sms : DetailDialog
    data object AddStudent : DetailDialog
    data object PasswordSms : DetailDialog
}
