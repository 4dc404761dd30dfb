/*
 * Shows a three-field form sheet for a staff password change and sends it through the session
 * repository. The Save button is enabled from a quick look at the raw fields, and the save handler
 * checks the trimmed values again in order, so the first rule broken becomes the error text. A
 * valid form sets saving and launches changePassword in the composition's scope. On success it
 * shows the server's message or a default and dismisses; on failure it shows the failure's
 * message. Saving is cleared after either outcome, and any typing clears the error.
 */
package com.velsara.app.shared.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.velsara.app.core.i18n.L
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import kotlinx.coroutines.launch

/**
 * Staff (teachers, management, admins) change their password via [SessionRepository.changePassword],
 * with the same rules as the student and parent sheets: current required, new >= 6, confirm equal.
 */
@Composable
fun StaffChangePasswordSheet(sessionRepo: SessionRepository, onDismiss: () -> Unit) {
    // If the sheet leaves the composition while the request runs, this scope cancels the coroutine
    // with it.
    val scope = rememberCoroutineScope()
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // saveEnabled tests the untrimmed new password, so "  abc  " (7 characters) enables Save, but
    // onSave trims it to "abc" and stops with passwordMin6.
    DzFormSheet(
        title = L.changePassword,
        onDismiss = onDismiss,
        saveLabel = L.save,
        saving = saving,
        saveEnabled = currentPassword.isNotBlank() && newPassword.length >= 6 && confirmPassword.isNotBlank(),
        cancelLabel = L.cancel,
        onSave = {
            val cur = currentPassword.trim()
            val np = newPassword.trim()
            when {
                cur.isBlank() -> errorMessage = L.passwordRequired
                np.length < 6 -> errorMessage = L.passwordMin6
                // Both sides are trimmed before comparing, so a new "abcdef " and a confirm
                // "abcdef" match.
                np != confirmPassword.trim() -> errorMessage = L.passwordsDoNotMatch
                else -> {
                    errorMessage = null
                    // saving goes to DzFormSheet while the request is in flight and is reset only
                    // once the coroutine finishes.
                    saving = true
                    scope.launch {
                        sessionRepo.changePassword(cur, np)
                            .onSuccess { data ->
                                DzMessenger.show(data.message?.takeIf { it.isNotBlank() } ?: L.passwordChanged)
                                // Dismissing happens after the message is queued, so the message
                                // does not depend on the sheet staying open.
                                onDismiss()
                            }
                            .onFailure { e -> errorMessage = e.message ?: L.networkError }
                        // This is reached after both outcomes, because onSuccess and onFailure run
                        // their block and return the same Result.
                        saving = false
                    }
                }
            }
        },
    ) {
        // A blank error is not shown, so a failure whose message is an empty string leaves no
        // alert.
        errorMessage?.takeIf { it.isNotBlank() }?.let { DzAlert(message = it, type = AlertType.ERROR) }
        // Label, value and setter triples let one DzInput loop draw all three fields in the order
        // current, new, confirm; each field clears the error on change.
        listOf(
            Triple(L.currentPassword, currentPassword) { v: String -> currentPassword = v },
            Triple(L.newPassword, newPassword) { v: String -> newPassword = v },
            Triple(L.confirmNewPassword, confirmPassword) { v: String -> confirmPassword = v },
        ).forEach { (label, value, set) ->
            DzInput(
                value = value,
                onValueChange = { set(it); errorMessage = null },
                label = label,
                singleLine = true,
                leadingIcon = Icons.Default.Lock,
                visualTransformation = PasswordVisualTransformation(),
                keyboardType = KeyboardType.Password,
            )
        }
    }
}
