/*
 * Captures everything toggleBook needs for one class student, so a row or menu can start the
 * toggle as a plain no-argument callback.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository

import kotlinx.coroutines.CoroutineScope

internal class ToggleBookAction(
    private val item: ClassStudentItem,
    private val sessionRepo: SessionRepository,
    private val scope: CoroutineScope,
    private val dialogState: MutableState<DetailDialog?>,
    private val repository: ClassesRepository,
    private val classId: Int,
    private val reloadKey: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The argument order must match toggleBook's parameter list, with the item passed last.
        toggleBook(sessionRepo, scope, dialogState, repository, classId, reloadKey, item)
    }
}
