/*
 * When invoked, stores its item in orderTarget, letting readers of that state see which class was
 * picked.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.classes.data.ClassItem

private class RequestClassOrder(
    private val item: ClassItem,
    private val orderTarget: MutableState<ClassItem?>,
) : () -> Unit {
    override fun invoke() {
        orderTarget.value = item
    }
}
