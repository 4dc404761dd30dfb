/*
 * Sets the shared dialog state to a Quit dialog for the captured student, overwriting whatever
 * dialog value it held before.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.classes.data.ClassStudentItem

internal class ShowQuitDialogAction(
    private val item: ClassStudentItem,
    private val dialogState: MutableState<DetailDialog?>,
) : () -> Unit {
    override fun invoke() {
        dialogState.value = DetailDialog.Quit(item)
    }
}
