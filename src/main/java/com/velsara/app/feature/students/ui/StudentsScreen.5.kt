package com.velsara.app.feature.students.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.feature.parent.data.BulkCreateParentsResponseDto
import com.velsara.app.feature.parent.data.CurrentNextStageDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
private fun BulkCreateParentsSheet(
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    parentRepo: ParentPortalRepository = koinInject(),
) {
    val scope = rememberCoroutineScope()
    var stages by remember { mutableStateOf<List<CurrentNextStageDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var submitting by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var result by remember { mutableStateOf<BulkCreateParentsResponseDto?>(null) }

    // Loads once when the sheet enters composition. loading is cleared on success and failure
    // alike. After a failure, stages stay empty, which keeps confirm disabled.
    LaunchedEffect(Unit) {
        parentRepo.getCurrentAndNextStages()
            .onSuccess { stages = it.stages }
            .onFailure { errorMsg = it.message ?: L.networkError }
        loading = false
    }

    // Once a result exists, both the confirm label and the handler become null, so a successful
    // run cannot be submitted again from this sheet.
    DzFormSheet(
        title = L.bulkCreateParentsTitle,
        onDismiss = onDismiss,
        confirmLabel = L.bulkCreateAction.takeIf { result == null },
        onConfirm = {
            errorMsg = null
            submitting = true
            scope.launch {
                parentRepo.bulkCreateParents(stages)
                    .onSuccess { result = it }
                    .onFailure { errorMsg = it.message ?: L.networkError }
                // Reset after either outcome so the sheet leaves its submitting state.
                submitting = false
            }
        }.takeIf { result == null },
        confirmEnabled = result == null && !loading && stages.isNotEmpty(),
        submitting = submitting,
        cancelLabel = L.cancel,
    ) {
        bulkCreateParentsSheetContent(
            onDone = onDone,
            error = errorMsg,
            result = result,
            loading = loading,
            stages = stages,
        )
    }
}
