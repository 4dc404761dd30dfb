/*
 * Shows a form sheet where a parent changes their password: three masked inputs write into local
 * Compose state, and the save action trims and checks the values before calling the repository's
 * changePassword in a coroutine. While that call runs, saving is true. On success the reply
 * message goes to DzMessenger.show and the sheet closes. On failure the error text shows in an
 * alert above the inputs until any field is edited.
 */
package com.velsara.app.feature.parent.ui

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
import com.velsara.app.feature.parent.data.ParentPortalRepository

import kotlinx.coroutines.launch

@Composable
fun ParentChangePasswordSheet(
    repository: ParentPortalRepository,
    onDismiss: () -> Unit,
    onChanged: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    var showCurrent by remember { mutableStateOf(false) }
    var showNew by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }
    // This checks the untrimmed values, while onSave checks trimmed ones. For example, six spaces
    // plus "a" (length 7) enables Save, but it trims to "a" (length 1), so onSave sets
    // passwordMin6. Whether the confirmation matches is checked only on save.
    val canSave = currentPassword.isNotBlank() && newPassword.length >= 6 && confirmPassword.isNotBlank()

    DzFormSheet(
        title = L.changePassword,
        onDismiss = onDismiss,
        onSave = {
            val current = currentPassword.trim()
            val next = newPassword.trim()
            val confirm = confirmPassword.trim()
            if (current.isBlank()) { errorMsg = L.passwordRequired; return@DzFormSheet }
            if (next.length < 6) { errorMsg = L.passwordMin6; return@DzFormSheet }
            if (next != confirm) { errorMsg = L.passwordsDoNotMatch; return@DzFormSheet }
            errorMsg = null
            saving = true
            scope.launch {
                // The result is handled through onSuccess and onFailure. A null or blank message
                // in the reply falls back to L.passwordChanged, and a failure without a message
                // falls back to L.networkError.
                repository.changePassword(current, next)
                    .onSuccess { message ->
                        DzMessenger.show(message.message?.takeIf(String::isNotBlank) ?: L.passwordChanged)
                        // onChanged runs before onDismiss, so the caller is notified while the
                        // sheet is still open.
                        onChanged()
                        onDismiss()
                    }
                    .onFailure { error -> errorMsg = error.message ?: L.networkError }
                // This line comes after both handlers, so saving is reset on both success and
                // failure. On success it runs after onDismiss has already been called.
                saving = false
            }
        },
        saving = saving,
        saveEnabled = canSave,
        saveText = L.save,
        cancelText = L.cancel,
    ) {
        // A null or blank error shows no alert at all.
        errorMsg?.takeIf(String::isNotBlank)?.let { message -> DzAlert(message, AlertType.ERROR) }
        // Each field's onValueChange also clears errorMsg, so an earlier validation or server
        // error goes away as soon as any of the three fields is edited.
        ParentPasswordInput(
            value = currentPassword,
            onValueChange = { currentPassword = it; errorMsg = null },
            label = L.currentPassword,
            show = showCurrent,
            onToggleVisibility = { showCurrent = !showCurrent },
        )
        ParentPasswordInput(
            value = newPassword,
            onValueChange = { newPassword = it; errorMsg = null },
            label = L.newPassword,
            show = showNew,
            onToggleVisibility = { showNew = !showNew },
        )
        ParentPasswordInput(
            value = confirmPassword,
            onValueChange = { confirmPassword = it; errorMsg = null },
            label = L.confirmNewPassword,
            show = showConfirm,
            onToggleVisibility = { showConfirm = !showConfirm },
        )
    }
}

/**
 * Wraps DzInput as a required password field with a lock icon. The show flag switches between
 * plain text and PasswordVisualTransformation, and the trailing button lets the caller flip that
 * flag.
 */
@Composable
private fun ParentPasswordInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    show: Boolean,
    onToggleVisibility: () -> Unit,
) {
    DzInput(
        value = value,
        onValueChange = onValueChange,
        label = label,
        leadingIcon = Icons.Default.Lock,
        required = true,
        visualTransformation = if (show) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardType = KeyboardType.Password,
        trailingIcon = {
            IconButton(onClick = onToggleVisibility) {
                // While the text is visible the icon shows VisibilityOff, and while it is hidden
                // it shows Visibility. No content description is set.
                Icon(if (show) Icons.Default.VisibilityOff else Icons.Default.Visibility, contentDescription = null)
            }
        },
    )
}
