/*
 * Shows a form sheet where a student enters the current password and a new one twice, then submits
 * them through the repository. The field text, visibility flags, busy flag and error message are
 * remembered state inside the composable. Pressing save trims the inputs and checks them in order.
 * Only when all checks pass does it launch the repository call. On success it shows a message
 * through DzMessenger and closes the sheet; on failure the sheet stays open with the error shown
 * above the fields.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentPortalRepository
import kotlinx.coroutines.launch

/**
 * Student self-service change password via [StudentPortalRepository.changePassword].
 *
 * Validation:
 * - currentPassword required
 * - newPassword >= 6 chars
 * - confirmPassword must equal newPassword
 */
@Composable
fun StudentChangePasswordSheet(
    repository: StudentPortalRepository,
    onDismiss: () -> Unit,
    onChanged: () -> Unit = {},
) {
    // The scope is tied to this composable, so a pending changePassword call is cancelled if the
    // sheet leaves composition.
    val scope = rememberCoroutineScope()
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    // Each field has its own visibility flag, so revealing one password leaves the other two
    // masked.
    var showCurrent by remember { mutableStateOf(false) }
    var showNew by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }

    var saving by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // This only gates the save button. It uses untrimmed lengths and does not compare the two new
    // passwords, so onSave rechecks. Example: "  abcd  " has length 8 and enables save, but
    // trimmed to "abcd" (4 chars) it hits passwordMin6.
    val valid = currentPassword.isNotBlank() &&
        newPassword.length >= 6 &&
        confirmPassword.isNotBlank()

    DzFormSheet(
        title = L.changePassword,
        onDismiss = onDismiss,
        saveLabel = L.save,
        saving = saving,
        saveEnabled = valid,
        cancelLabel = L.cancel,
        onSave = {
            val cur = currentPassword.trim()
            val np = newPassword.trim()
            val cp = confirmPassword.trim()
            when {
                // The checks stop at the first rule that fails, in the order current, length,
                // match, so one message shows at a time.
                cur.isBlank() -> errorMessage = L.passwordRequired
                np.length < 6 -> errorMessage = L.passwordMin6
                np != cp -> errorMessage = L.passwordsDoNotMatch
                else -> {
                    // Clearing the old alert first keeps a stale message from sitting beside the
                    // new result.
                    errorMessage = null
                    saving = true
                    scope.launch {
                        // The trimmed values are sent, so spaces typed at either end never reach
                        // the repository.
                        repository.changePassword(cur, np)
                            .onSuccess { data ->
                                DzMessenger.show(
                                    data.message?.takeIf { it.isNotBlank() }
                                        ?: L.passwordChanged
                                )
                                // onChanged runs before onDismiss, so the caller sees the change
                                // before the sheet closes.
                                onChanged()
                                onDismiss()
                            }
                            .onFailure { e ->
                                errorMessage = e.message ?: L.networkError
                            }
                        // This line runs after either branch, so the busy flag is cleared on
                        // success and on failure.
                        saving = false
                    }
                }
            }
        },
    ) {
        // A blank message is treated like null, so an empty error text draws no alert.
        errorMessage?.takeIf { it.isNotBlank() }?.let {
            DzAlert(message = it, type = AlertType.ERROR)
        }
        // Each edit clears errorMessage, so the alert goes away once the user starts correcting
        // any field.
        PasswordInput(
            value = currentPassword,
            onValueChange = {
                currentPassword = it
                errorMessage = null
            },
            label = L.currentPassword,
            visible = showCurrent,
            onToggleVisibility = { showCurrent = !showCurrent },
        )
        PasswordInput(
            value = newPassword,
            onValueChange = {
                newPassword = it
                errorMessage = null
            },
            label = L.newPassword,
            visible = showNew,
            onToggleVisibility = { showNew = !showNew },
        )
        PasswordInput(
            value = confirmPassword,
            onValueChange = {
                confirmPassword = it
                errorMessage = null
            },
            label = L.confirmNewPassword,
            visible = showConfirm,
            onToggleVisibility = { showConfirm = !showConfirm },
        )
    }
}

/** Password field with a lock icon and a trailing button that toggles plain-text visibility. */
@Composable
private fun PasswordInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    visible: Boolean,
    onToggleVisibility: () -> Unit,
) {
    // Masking comes only from PasswordVisualTransformation while visible is false; value always
    // holds the real text.
    DzInput(
        value = value,
        onValueChange = onValueChange,
        label = label,
        singleLine = true,
        leadingIcon = Icons.Default.Lock,
        trailingIcon = {
            IconButton(onClick = onToggleVisibility) {
                // The icon shows what a tap will do: VisibilityOff while the text is shown,
                // Visibility while it is masked.
                Icon(
                    imageVector = if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = null,
                )
            }
        },
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardType = KeyboardType.Password,
    )
}
