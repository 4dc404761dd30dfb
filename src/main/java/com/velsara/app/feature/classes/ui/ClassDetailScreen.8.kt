package com.velsara.app.feature.classes.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.feature.classes.data.ClassBulkPasswordSmsResponse
import com.velsara.app.feature.classes.data.ClassesRepository
import kotlinx.coroutines.launch

@Composable
private fun ClassPasswordSmsSheet(
    classId: Int,
    className: String,
    studentCount: Int,
    repository: ClassesRepository,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val onlyWithoutPassword = remember { mutableStateOf(true) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val result = remember { mutableStateOf<ClassBulkPasswordSmsResponse?>(null) }

    DzFormSheet(
        title = L.sendPasswordSms,
        onDismiss = onDismiss,
        confirmLabel = if (result.value == null) L.sendSms else null,
        onConfirm = if (result.value == null) {
            {
                // Clear any earlier failure so a retry doesn't show a stale error.
                error.value = null
                loading.value = true
                // Sends the bulk password SMS request and stores its outcome in the sheet state
                scope.launch {
                    try {
                        result.value = repository.sendBulkPasswordSms(classId, onlyWithoutPassword.value)
                    } catch (e: Exception) {
                        // A failure whose message is null or blank shows no alert, because the
                        // alert below checks isNullOrBlank.
                        error.value = e.message
                    } finally {
                        // Reset loading on both success and failure so the sheet never stays busy.
                        loading.value = false
                    }
                }
            }
        } else null,
        isLoading = loading.value,
        confirmEnabled = result.value == null,
        cancelLabel = L.cancel,
    ) {
        Text(
            text = "$className ($studentCount talyp)",
            color = dzNavy,
            fontWeight = FontWeight.SemiBold,
        )
        if (!error.value.isNullOrBlank()) {
            DzAlert(text = error.value!!, type = AlertType.ERROR)
        }

        // Copy into a local so it is smart-cast to non-null below.
        val doneResult = result.value
        if (doneResult != null) {
            DzAlert(
                text = doneResult.message?.takeIf { it.isNotBlank() } ?: L.success,
                type = AlertType.SUCCESS,
            )
            DzInfoRow(
                label = "Täze parol döredildi",
                value = doneResult.processedCount.toString(),
            )
            DzInfoRow(
                label = "SMS nobata goşuldy",
                value = doneResult.smsQueuedCount.toString(),
            )
            DzInfoRow(
                label = "Öň paroly bar (geçildi)",
                value = doneResult.skippedAlreadyHasPassword.toString(),
            )
            DzInfoRow(
                label = "Telefony ýok (geçildi)",
                value = doneResult.skippedNoPhone.toString(),
            )
        } else {
            // The switch is hidden once a result exists, so the value sent is the one set before
            // confirming.
            DzSwitchRow(
                label = L.onlyWithoutPassword,
                checked = onlyWithoutPassword.value,
                onCheckedChange = { onlyWithoutPassword.value = it },
            )
        }
    }
}
