/*
 * Deletes one class through the repository, then updates the shown list and total on success or
 * reports the error on failure.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassesRepository

suspend fun deleteClassItem(
    repository: ClassesRepository,
    target: ClassItem,
    classes: SnapshotStateList<ClassItem>,
    total: MutableState<Int>,
) {
    val result = repository.deleteClass(target.classId)
    if (result.isSuccess) {
        DzMessenger.show("Synp pozuldy")
        classes.remove(target)
        total.value = total.value - 1
    }
    // Only a failed result carries an exception, so the success path and this error report never
    // both run.
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
}
