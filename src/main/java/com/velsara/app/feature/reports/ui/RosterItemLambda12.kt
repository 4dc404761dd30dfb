/*
 * Renders the roster row at a given index as a clickable card. The click handler is chosen by
 * canEdit, and the handler object is remembered so recomposition does not rebuild it.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

class RosterItemLambda12 
constructor(private val items: List<CategoryStudentRosterItemDto>,
private val canEdit: Boolean,
private val onNavigate: (Pair<String, Long?>) -> Unit,
private val editRow: MutableState<CategoryStudentRosterItemDto?>){
    // Editors open the row for editing; everyone else navigates to the row's target.
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
      val item = items[index]
      // The edit handler is keyed on item alone and the navigate handler on onNavigate and item,
      // so a new item or a new callback yields a fresh handler, and an unchanged pair reuses the
      // old one.
      DzCard(onClick = if(canEdit) {remember(item) { EditRowAction14(item, editRow) }} else {remember(onNavigate, item) { NavigateAction14(onNavigate, item) }}) {
        RosterCardContent14(item)
      }
    }
  }
