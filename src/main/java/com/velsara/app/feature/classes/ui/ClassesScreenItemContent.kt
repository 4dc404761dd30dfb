/*
 * Renders one row of a lazy list of classes by picking the item at the given index and handing it
 * to ClassCard. The session repository decides whether edit, delete and order actions are offered.
 * The delete and order callbacks receive the screen's shared deleteTarget and orderTarget state
 * holders.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.feature.classes.data.ClassItem

internal class ClassesScreenItemContent(
    private val items: List<ClassItem>,
    private val sessionRepo: SessionRepository,
    private val onNavigate: (com.velsara.app.navigation.Route) -> Unit,
    private val deleteTarget: MutableState<ClassItem?>,
    private val orderTarget: MutableState<ClassItem?>
) {

  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must lie within items, or this throws.
    val item = items[index]

    val canCreateOrUpdate = sessionRepo.can("ClassesManage")
    val canDelete = sessionRepo.can("ClassesDelete")
    // Keyed on onNavigate and item, so the callback object is rebuilt only when one of them
    // changes.
    val onOpen = remember(onNavigate, item) { ClassesScreenOpenClass(onNavigate, item) }
    val onView = remember(onNavigate, item) { ClassesScreenViewClass(onNavigate, item) }
    val onDelete = remember(item) { ClassesScreenDeleteClass(item, deleteTarget) }
    // Non-admins get null here instead of an order callback.
    val onOrder =
        if (sessionRepo.isAdmin) remember(item) { ClassesScreenOrderClass(item, orderTarget) }
        else null

    ClassCard(
        item = item,
        canEdit = canCreateOrUpdate,
        canDelete = canDelete,
        onOpen = onOpen,
        onView = onView,
        onDelete = onDelete,
        onOrder = onOrder
    )
  }
}
