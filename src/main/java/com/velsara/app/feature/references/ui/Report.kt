package com.velsara.app.feature.references.ui

import com.velsara.app.core.ui.components.DzMessenger

/** Shows [success] and runs [onSuccess] when [result] succeeded; otherwise shows its error. */
internal fun report(result: Result<Unit>, success: String, onSuccess: () -> Unit) {
    result.onSuccess { DzMessenger.show(success); onSuccess() }.onFailure { DzMessenger.error(it) }
}
