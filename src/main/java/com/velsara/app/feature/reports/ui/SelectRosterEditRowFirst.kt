/*
 * A callback that marks the captured roster row as the one being edited by writing it into the
 * shared editRow state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

private class SelectRosterEditRowFirst(
    private val row: CategoryStudentRosterItemDto,
    private val editRow: MutableState<CategoryStudentRosterItemDto?>,
) : () -> Unit {
    override fun invoke() {
        editRow.value = row
    }
}
