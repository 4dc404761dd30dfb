package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMultiSelect
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ClassOptions
import com.velsara.app.feature.classes.data.IdName
import com.velsara.app.feature.classes.data.PrecedingClassOption

/**
 * Form fields for creating or editing a class. Every value lives in hoisted MutableState owned by
 * the caller, so edits here write straight back to that state.
 */
@Composable
private fun ColumnScope.ClassEditFormFields(
    currentClassId: Int?,
    nameState: MutableState<String>,
    showErrors: MutableState<Boolean>,
    options: MutableState<ClassOptions>,
    stageId: MutableState<Int?>,
    stageStart: MutableState<String?>,
    stageEnd: MutableState<String?>,
    shiftOptions: MutableState<List<IdName>>,
    shiftId: MutableState<Int?>,
    groupOptions: MutableState<List<IdName>>,
    groupId: MutableState<Int?>,
    groupName: MutableState<String>,
    precedingOptions: MutableState<List<PrecedingClassOption>>,
    precedingIds: MutableState<List<Int>>,
    includeOthers: MutableState<Boolean>,
    ageGroup: MutableState<String>,
    branchId: MutableState<Int>,
    roomId: MutableState<Int?>,
) {
    DzFormSectionTitle(title = "Esasy maglumatlar", icon = Icons.Default.Info)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        DzInput(
            value = readName(nameState),
            onValueChange = { it -> writeName(nameState, it) },
            label = "Synp ady (Name)",
            error = fieldError(
                showErrors,
                readName(nameState).isBlank(),
                "Synp ady hökmanydyr"
            ),
            required = true,
        )
        // Selecting a stage goes through onStageChange with the start and end states, not a direct
        // assignment like the other selects.
        DzSelect(
            label = "Tapgyr (Stage)",
            options = readOptions(options).stages,
            selected = readOptions(options).stages.firstOrNull {
                // A null stageId, or one missing from stages, leaves nothing selected.
                it.id == readStageId(
                    stageId
                )
            },
            onSelect = { it -> onStageChange(stageId, stageStart, stageEnd, it) },
            optionLabel = {
                val startText = it.startDate ?: "—"
                val endText = it.endDate ?: "—"
                "${it.name}${if (it.isCurrent) " [Häzirki] " else " "}($startText - $endText)"
            },
            required = true,
            error = fieldError(showErrors, readStageId(stageId) == null, "Tapgyr saýlaň"),
        )

        DzSelect(
            label = "Smena (Shift)",
            options = shiftOptions.value,
            selected = shiftOptions.value.firstOrNull { it.id == shiftId.value },
            onSelect = { shiftId.value = it.id },
            optionLabel = { it.name },
            required = true,
            error = fieldError(showErrors, readShiftId(shiftId) == null, "Smena saýlaň"),
        )

        val selectedStage = readOptions(options).stages.firstOrNull { it.id == readStageId(stageId) }
        // Uses the name from groupOptions when the id is there. If an id is set but absent from
        // the options, it falls back to groupName. With no group it is an empty string.
        val selectedGroupLabel = groupOptions.value.firstOrNull { it.id == groupId.value }?.name
            ?: if (groupId.value != null) {
                groupName.value
            } else {
                ""
            }
        // Stage start as ISO date, falling back to converting the display date.
        val stageStartIso = selectedStage?.let { it.startDateIso ?: DzDates.toIso(it.startDate) }
        // The shown list and its hint depend on stage, start date, group, name and includeOthers,
        // so changing any of them recomputes both.
        val (displayedPreceding, precedingHint) = displayedPrecedingClasses(
            precedingOptions.value,
            currentClassId,
            precedingIds.value,
            stageId.value,
            stageStartIso,
            selectedGroupLabel,
            nameState.value,
            groupId.value,
            includeOthers.value,
        )
        // Built from the full option list, not the displayed one, so chosen classes stay selected
        // even when the current filter hides them.
        val selectedPreceding = precedingOptions.value.filter { precedingIds.value.contains(it.id) }
        DzMultiSelect(
            label = "Öňki synp(lar) / Preceding classes",
            options = displayedPreceding,
            selected = selectedPreceding,
            onSelectedChange = { list -> precedingIds.value = list.map { it.id } },
            optionLabel = { it.name },
        )

        DzCheckboxRow(
            label = "Diňe degişli synplar",
            checked = includeOthers.value,
            onCheckedChange = { includeOthers.value = it },
        )

        if (precedingHint.isNotBlank()) {
            Text(
                text = precedingHint,
                color = dzTeal,
                fontSize = 12.sp,
            )
        }
        DzSelect(
            label = "Ýaş topary (Age Group)",
            options = readOptions(options).ageGroups,
            selected = ageGroup.value.ifBlank { null },
            onSelect = { ageGroup.value = it },
            optionLabel = { it },
            required = true,
            error = fieldError(
                showErrors,
                readAgeGroup(ageGroup).isBlank(),
                "Ýaş toparyny saýlaň"
            ),
        )
        // Branch has no onClear because branchId is a non-null Int. Room below can be cleared back
        // to null.
        DzSelect(
            label = "Şahamça (Branch)",
            options = readOptions(options).branches,
            selected = readOptions(options).branches.firstOrNull {
                it.id == readBranchId(
                    branchId
                )
            },
            onSelect = { branchId.value = it.id },
            optionLabel = { it.name },
            required = true,
        )
        DzSelect(
            label = "Otag (Room)",
            options = readOptions(options).rooms,
            selected = readOptions(options).rooms.firstOrNull {
                it.id == readRoomId(
                    roomId
                )
            },
            onSelect = { roomId.value = it.id },
            optionLabel = { it.name },
            onClear = { roomId.value = null },
        )
    }
}
