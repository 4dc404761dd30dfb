/*
 * Renders the roster row at a given index as a clickable card whose click either hands the item to
 * an edit handler built with editRow or navigates by AppRoute.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

class RosterItemLambda16 
constructor(private val items: List<CategoryStudentRosterItemDto>,
private val canEdit: Boolean,
private val onNavigate: (AppRoute) -> Unit,
private val editRow: MutableState<CategoryStudentRosterItemDto?>){
    // Editors open the row for editing; everyone else navigates to the row's target.
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
      val item = items[index]
      // The navigate branch calls onNavigate with AppRoute.StudentDetail for the item's studentId.
      // For example, a row with studentId 42 routes to StudentDetail(42). The lambda is remembered
      // against onNavigate and item, so it is rebuilt only when either changes.
      DzCard(onClick = if(canEdit) {remember(item) { SelectRosterEditRowSecond(item, editRow) }} else {remember(onNavigate, item) { { onNavigate(AppRoute.StudentDetail(item.studentId)) } }}) {
        // The card content also receives onNavigate.
        StagesReportRosterItemContent(item, onNavigate)
      }
    }
  }
