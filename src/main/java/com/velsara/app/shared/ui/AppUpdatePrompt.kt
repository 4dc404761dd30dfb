/*
 * Shows an app-update dialog driven by the controller's state flow, and asks the controller to
 * check for updates each time the screen's lifecycle reaches STARTED. The public composable maps
 * each state variant to one private dialog, setting its content and which buttons appear. None
 * shows nothing. Button clicks call back into the controller, and the dialog only reflects
 * whatever state the flow emits next.
 */
package com.velsara.app.shared.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.update.AppUpdateController
import com.velsara.app.core.update.AppUpdateInfo
import com.velsara.app.core.update.AppUpdateState

@Composable
fun AppUpdatePrompt(controller: AppUpdateController) {
    val state by controller.state.collectAsState()
    val owner = LocalLifecycleOwner.current

    // Keyed on the owner, so the effect restarts if the owner changes. repeatOnLifecycle cancels
    // the block on STOP and runs it again on each return to STARTED, so the check repeats every
    // time the app comes back to the foreground.
    LaunchedEffect(owner) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            controller.checkAutomatically()
        }
    }

    // Copying into a local val lets the branches smart-cast, which the delegated property cannot
    // do. Downloading passes no confirm text or callbacks, so it shows no buttons and a dismiss
    // request does nothing.
    when (val current = state) {
        AppUpdateState.None -> Unit
        is AppUpdateState.Available -> UpdateDialog(
            info = current.info,
            mandatory = current.mandatory,
            errorText = if (current.failed) L.updateFailed else null,
            confirmText = L.updateDownload,
            onConfirm = controller::download,
            onLater = controller::later
        )
        is AppUpdateState.Downloading -> UpdateDialog(
            info = current.info,
            mandatory = current.mandatory,
            progress = current.progress
        )
        is AppUpdateState.Ready -> UpdateDialog(
            info = current.info,
            mandatory = current.mandatory,
            hint = L.updateInstallHint,
            confirmText = L.updateInstall,
            onConfirm = controller::install,
            onLater = controller::later
        )
    }
}

@Composable
private fun UpdateDialog(
    info: AppUpdateInfo,
    mandatory: Boolean,
    progress: Float? = null,
    hint: String? = null,
    errorText: String? = null,
    confirmText: String? = null,
    onConfirm: () -> Unit = {},
    onLater: () -> Unit = {}
) {
    // Clicks outside are disabled below, so the only way to reach onLater here is the back button,
    // and that is turned off for mandatory updates.
    AlertDialog(
        onDismissRequest = onLater,
        title = { Text(L.updateTitle(info.versionName)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (mandatory) {
                    Text(L.updateMandatory)
                }
                // The language flag picks which localized notes are shown.
                val notes = info.notes(L.isTurkmen)
                // Blank notes are skipped entirely. Long notes are capped at 220dp and scroll
                // inside the dialog.
                if (notes.isNotBlank()) {
                    Text(
                        notes,
                        modifier = Modifier
                            .heightIn(max = 220.dp)
                            .verticalScroll(rememberScrollState())
                    )
                }
                when {
                    // Progress takes precedence over the hint and the size. For example, 0.437
                    // shows 43, because toInt truncates.
                    progress != null -> {
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth(),
                            color = DzTeal
                        )
                        Text(L.updateDownloading((progress * 100).toInt()))
                    }
                    // The hint is set only in the Ready state. Otherwise the size line applies:
                    // 1,572,864 bytes plus 524,288 gives 2,097,152, which divided by 1,048,576
                    // shows 2.
                    hint != null -> Text(hint)
                    // Size in bytes, rounded to the nearest megabyte
                    else -> Text(
                        L.updateSize((info.size + 512 * 1024) / (1024 * 1024))
                    )
                }
                // Only the Available state can set this, when its failed flag is true.
                if (errorText != null) {
                    Text(errorText, color = DzRed)
                }
            }
        },
        confirmButton = {
            if (confirmText != null) {
                TextButton(onClick = onConfirm) { Text(confirmText) }
            }
        },
        dismissButton = {
            if (!mandatory && progress == null) {
                // Hidden for mandatory updates and while a download is in progress.
                TextButton(onClick = onLater) {
                    Text("Soňra")
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !mandatory,
            dismissOnClickOutside = false
        )
    )
}
