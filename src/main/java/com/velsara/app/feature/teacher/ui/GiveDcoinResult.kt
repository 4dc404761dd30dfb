/*
 * Sends one dcoin award or revoke for the picked students and turns the reply into a message. Any
 * repository failure returns at once, leaving operation and picked unchanged. On success the
 * pending operation is cleared, and the message lists each failed student's text below the done
 * summary.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.classes.data.DcoinReason
import com.velsara.app.feature.teacher.data.GiveDcoinRequest
import com.velsara.app.feature.teacher.data.TeacherGroupDto

internal suspend fun giveDcoinResult(
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    ids: List<Int>,
    chosen: DcoinReason,
    opId: String,
    operation: MutableState<Pair<String, String>?>,
    picked: MutableState<Set<Int>>
): Result<String> {
    // Any actionType other than "revoke" is sent as "award", using the reason's default amount and
    // title.
    val res = store.repository.giveDcoin(
        GiveDcoinRequest(
            group.classId,
            ids,
            if (chosen.actionType == "revoke") "revoke" else "award",
            chosen.defaultAmount,
            chosen.title,
            opId
        )
    ).getOrElse { e ->
        return Result.failure(e)
    }
    operation.value = null
    val text = if (res.failed.isEmpty()) {
        // Selectia se goleste doar cand niciun elev n-a esuat.
        picked.value = emptySet()
        L.dcoinDoneFor(res.done)
    } else {
        L.dcoinDoneFor(res.done) + "\n" + res.failed.joinToString("\n") {
            it.message.orEmpty()
        }
    }
    return Result.success(text)
}
