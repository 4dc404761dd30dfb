/*
 * Saves a class's display order, read from text state, through the repository.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassesRepository

/**
 * Non-integer text such as "abc" falls back to 0, and the repository's Result is returned to the
 * caller.
 */
suspend fun saveDisplayOrder(repository: ClassesRepository, target: ClassItem, order: MutableState<String>): Result<Unit> =
    repository.setDisplayOrder(target.classId, order.value.toIntOrNull() ?: 0)
