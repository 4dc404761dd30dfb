/*
 * Renders one teacher salary row as a card, keeping a per-card expanded flag in remembered state
 * that content code reads and writes through the two helpers below.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.TeacherSalaryRowDto

@Composable
private fun TeacherSalaryCard(
    dto: TeacherSalaryRowDto,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    enabled: Boolean,
    onExpand: () -> Unit,
) {
    // The flag survives recomposition but starts collapsed whenever the card enters composition.
    val expandedState = remember { mutableStateOf(false) }
    DzCard {
        // The card's receiver scope is passed last as this.
        teacherSalaryCardContent(dto, enabled, onExpand, onDelete, expandedState, onEdit, this)
    }
}

// Reads the card's expanded flag.
private fun isTeacherSalaryCardExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Writes the card's expanded flag.
private fun setTeacherSalaryCardExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
