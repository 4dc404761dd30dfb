package com.velsara.app.feature.cms.ui

import com.velsara.app.core.ui.components.DzMessenger

/** On success shows [message] and runs [onSuccess]; on failure shows the error. */
fun toast(result: Result<*>, message: String, onSuccess: () -> Unit = {}) {
    result.onSuccess { DzMessenger.show(message); onSuccess() }.onFailure { DzMessenger.error(it) }
}

/** The same as [toast] for this result. */
@JvmName("toastResult")
fun Result<*>.toast(message: String, onSuccess: () -> Unit = {}) = toast(this, message, onSuccess)
