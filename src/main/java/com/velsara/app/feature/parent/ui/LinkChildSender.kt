/*
 * Links the chosen student to the parent through the repository. It shows a confirmation and calls
 * onLinked on success, or writes the error text to errorMsg on failure, and then clears linking in
 * either case.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentStudentSearchOptionDto

internal suspend fun LinkChildSender(
    repository: ParentPortalRepository,
    parent: AdminParentItemDto,
    opt: ParentStudentSearchOptionDto,
    onLinked: () -> Unit,
    errorMsg: MutableState<String>,
    linking: MutableState<Boolean>
) {
    val resp = repository.linkChild(parent.id, opt.id, false)
    resp.onSuccess { DzMessenger.show(L.childLinked); onLinked() }
    // A failure without a message falls back to the network error text.
    resp.onFailure { errorMsg.value = it.message ?: L.networkError }
    linking.value = false
}
