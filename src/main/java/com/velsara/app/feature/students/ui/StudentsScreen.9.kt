package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzSwitch
import com.velsara.app.core.ui.components.DzTextField
import com.velsara.app.core.ui.theme.UiTokens
import com.velsara.app.feature.students.data.BulkPasswordSmsResponse
import com.velsara.app.feature.students.data.BulkPasswordSmsState
import com.velsara.app.feature.students.data.StageClassItem
import com.velsara.app.feature.students.data.StageRef
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.launch

// Sheet that loads stages and classes and sends password SMS to a whole stage or class.
@Composable
private fun BulkPasswordSmsSheet(repository: StudentsRepository, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val stages = remember { mutableStateOf<List<StageRef>>(emptyList()) }
    val classes = remember { mutableStateOf<List<StageClassItem>>(emptyList()) }
    val stageId = remember { mutableStateOf<Int?>(null) }
    val classId = remember { mutableStateOf<Int?>(null) }
    val sendSelf = remember { mutableStateOf(true) }
    val isSending = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val smsResponse = remember { mutableStateOf<BulkPasswordSmsResponse?>(null) }

    // Keyed on Unit, so stages load once when the sheet enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        val result = repository.getStages()
        result.onSuccess { initialStages ->
            stages.value = initialStages
            // Prefers the stage flagged isCurrent, else the first one. With an empty list nothing
            // is preselected, so stageId stays null and submit stays disabled.
            val current = initialStages.firstOrNull { it.isCurrent } ?: initialStages.firstOrNull()
            current?.let {
                stageId.value = it.id
                loadClasses(scope = scope, repository = repository, classes = classes, stageId = it.id)
            }
        }
        // On failure the error is shown and the stage list stays empty.
        result.exceptionOrNull()?.let { DzMessenger.error(it) }
    }

    // Once a response exists, the submit label and handler become null and canSubmit is false, so
    // the sheet turns into a read-only result view and cannot send twice.
    DzFormSheet(
        title = L.bulkPasswordSms,
        onDismiss = onDismiss,
        submitLabel = if (smsResponse.value == null) L.sendSms else null,
        onSubmit =
            if (smsResponse.value == null) {
                {
                    scope.launch {
                        isSending.value = true
                        // Reads the selections at tap time. classId may be null, in which case
                        // only the stage is sent.
                        val typedState = BulkPasswordSmsState(stageId = stageId.value, classId = classId.value, sendSelf = sendSelf.value, message = message.value)
                        repository.submitPasswordChangeSms(typedState)
                            .onSuccess { smsResponse.value = it }
                            .onFailure { DzMessenger.error(it) }
                        // Runs after either outcome, so the spinner clears on success and on
                        // failure.
                        isSending.value = false
                    }
                }
            } else null,
        isSubmitting = isSending.value,
        canSubmit = smsResponse.value == null && (stageId.value != null || classId.value != null),
        cancelLabel = L.cancel,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(UiTokens.CardRadius),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.65f)),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(UiTokens.ScreenPadding),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = L.bulkPasswordSmsDesc,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                // Changing stage clears classId before reloading classes, so a class from the
                // previous stage is never submitted with the new stage.
                DzSelect(
                    label = L.stage,
                    selected = stages.value.firstOrNull { it.id == stageId.value },
                    options = stages.value,
                    itemLabel = { it.name },
                    enabled = smsResponse.value == null,
                    onSelect = {
                        stageId.value = it.id
                        classId.value = null
                        loadClasses(scope = scope, repository = repository, classes = classes, stageId = it.id)
                    },
                )

                // Choosing a class is optional; selected is null until one is picked or after the
                // stage changes.
                DzSelect(
                    label = L.classLabel,
                    selected = classes.value.firstOrNull { it.id == classId.value },
                    options = classes.value,
                    itemLabel = { it.displayName },
                    enabled = smsResponse.value == null,
                    onSelect = { classId.value = it.id },
                )

                // Defaults to on, so the sender's own phone is included unless the user turns it
                // off.
                DzSwitch(
                    label = L.includeMyPhone,
                    checked = sendSelf.value,
                    onCheckedChange = { sendSelf.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = smsResponse.value == null,
                )

                // A null message shows as empty. After any edit the value is a string, even if
                // cleared, never null again.
                DzTextField(
                    label = L.customMessage,
                    value = message.value.orEmpty(),
                    onValueChange = { message.value = it },
                    enabled = smsResponse.value == null,
                    placeholder = L.customMessage,
                    singleLine = false,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Shown only after a successful send. Every input above is disabled from then on,
                // because each checks smsResponse.value == null.
                smsResponse.value?.let { resp ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(UiTokens.CardRadius),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(
                                text = L.smsSentSuccess,
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.onSurface,
                            )

                            // Attempted and succeeded are shown separately, so a partial delivery
                            // is visible.
                            Text(
                                text = L.fmtAttempted(resp.attempted),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )

                            Text(
                                text = L.fmtSucceeded(resp.succeeded),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}
