/*
 * Marks one item as pending deletion when invoked, by writing it into the shared deleteTarget
 * state.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.classes.data.ClassItem

private class RequestClassDelete(
    private val item: ClassItem,
    private val deleteTarget: MutableState<ClassItem?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = item
    }
}
