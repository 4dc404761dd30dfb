package com.velsara.app.feature.students.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StageClassItem
import com.velsara.app.feature.students.data.StageRef
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository

// Bottom sheet that enrolls a student into a class: its remembered state, its startup effects and its form.
@Composable
private fun EnrollSheet(item: StudentItem, repository: StudentsRepository, onDismiss: () -> Unit, onDone: () -> Unit) {
    // Coroutines started from this scope are cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    val stages = remember { mutableStateOf<List<StageRef>>(emptyList()) }
    val classes = remember { mutableStateOf<List<StageClassItem>>(emptyList()) }
    val stageId = remember { mutableStateOf<Int?>(null) }
    val classId = remember { mutableStateOf<Int?>(null) }
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val stopListMatches = remember { mutableStateOf<List<StopListMatch>>(emptyList()) }
    // Keyed on item.id, so the stop-list check runs again whenever the sheet is shown for a
    // different student.
    LaunchedEffect(item.id) {
        stopListMatches.value = repository.checkStopList(item.id)
    }
    // Keyed on Unit, so stages load only once while the sheet stays in composition.
    LaunchedEffect(Unit) {
        val result = repository.getStages()
        if (result.isSuccess) {
            val list = result.getOrThrow()
            stages.value = list
            // Preselect the current stage, or the first one when none is current.
            (list.firstOrNull { it.isCurrent } ?: list.firstOrNull())?.let { ref ->
                stageId.value = ref.id
                // Only the classes are loaded here; classId stays null, so saving stays disabled
                // until a class is picked.
                enrollSheetLoadClasses(scope, repository, classes, ref.id)
            }
        }
        // On failure the stages list stays empty and nothing is preselected.
        val error = result.exceptionOrNull()
        if (error != null) DzMessenger.error(error)
    }
    // Whitespace-only name or phone counts as missing.
    val isValid = classId.value != null && name.value.isNotBlank() && phone.value.isNotBlank()
    val onSave: () -> Unit = {
        enrollSheetLambda26_0(scope, classId, saving, repository, item, name, phone, onDone)
    }
    DzFormSheet("Talyby synpa goşmak", onDismiss, null, onSave, saving.value, isValid, false, null) {
        enrollSheetLambda27(item, scope, repository, stopListMatches, stages, stageId, classId, classes, name, phone, this)
    }
}

private fun enrollSheetLambda1(stages: MutableState<List<StageRef>>): List<StageRef> {
    return stages.value
}

private fun enrollSheetLambda4(classes: MutableState<List<StageClassItem>>): List<StageClassItem> {
    return classes.value
}
