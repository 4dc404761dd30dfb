package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassOrderItem
import com.velsara.app.feature.classes.data.ClassesRepository
import kotlinx.coroutines.launch

@Composable
private fun ClassOrderSheet(
    item: ClassItem,
    list: List<ClassItem>,
    listIdx: Int,
    repository: ClassesRepository,
    canEdit: Boolean,
    onClose: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    var orderStr by remember { mutableStateOf(item.displayOrder.toString()) }
    var saving by remember { mutableStateOf(false) }
    // -1 when item is absent from list.
    val fromIdx = list.indexOfFirst { it.classId == item.classId }

    // Runs one save action at a time and reports its result.
    fun save(action: suspend () -> Result<Unit>) {
        // Taps during a running save are dropped; saving is reset after success or failure.
        if (saving) return
        saving = true
        scope.launch {
            action()
                .onSuccess {
                    DzMessenger.show("Synplaryň tertibi üýtgedildi")
                    onSaved()
                }
                .onFailure { DzMessenger.error(it) }
            saving = false
        }
    }

    // Moves the class by delta places and saves the new order of all classes.
    fun move(delta: Int) {
        val reordered = list.toMutableList()
        // The insert index counts after the removal, so fromIdx + delta must stay within
        // 0..list.size-1; e.g. A,B,C with fromIdx 0 and delta 1 gives B,A,C.
        reordered.add(delta + fromIdx, reordered.removeAt(fromIdx))
        // Every class is renumbered 1-based from its list position, not only the moved one.
        save {
            repository.reorderClasses(
                reordered.mapIndexed { index, cls -> ClassOrderItem(cls.classId, index + 1) }
            )
        }
    }

    DzFormSheet(
        title = "Tertip: ${item.name}",
        onDismiss = onClose,
        onSave = {
            save {
                // Text that isn't a whole number keeps the current displayOrder.
                repository.updateClass(
                    classId = item.classId,
                    name = item.name,
                    academicYear = item.academicYear,
                    displayOrder = orderStr.toIntOrNull() ?: item.displayOrder
                )
            }
        },
        saving = saving,
    ) {
        classOrderSheetBody(canEdit, fromIdx, list, listIdx, orderStr, { orderStr = it }, saving, { move(it) }, this)
    }
}
