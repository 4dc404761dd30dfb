package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.students.data.StudentItem

// Row action: marks the given student as the pending delete target.
class DeleteTargetAction(
    private val item: StudentItem,
    private val deleteTarget: MutableState<StudentItem?>,
) : () -> Unit {
    override fun invoke() {
        // Only records the target; nothing is deleted until something reads this state.
        deleteTarget.value = item
    }
}
