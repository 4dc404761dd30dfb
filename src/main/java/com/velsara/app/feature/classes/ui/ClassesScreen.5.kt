package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.feature.classes.data.ShiftFilterOption
import com.velsara.app.feature.classes.data.StageFilterOption

// Content of the filter bottom sheet. Selections are edited on local draft copies and only
// written back to the screen state when "Filtrle" is pressed; "Arassala" clears all filters.
@Composable
fun ColumnScope.ClassesSheetContent(
    stageOptionsState: MutableState<List<StageFilterOption>>,
    shiftOptionsState: MutableState<List<ShiftFilterOption>>,
    stageIdState: MutableState<Int?>,
    shiftIdState: MutableState<Int?>,
    dayState: MutableState<String?>,
    sheetOpenState: MutableState<Boolean>,
    queryState: MutableState<String>
) {
    // Drafts are seeded from the committed filters only when this content first composes. Later
    // changes to the committed state do not reseed them, and edits here leave the screen state
    // untouched until a button is pressed.
    val draftStageIdState = remember { mutableStateOf(stageIdState.value) }
    val draftShiftIdState = remember { mutableStateOf(shiftIdState.value) }
    val draftDayState = remember { mutableStateOf(dayState.value) }

    // Reading the option lists here recomposes the sheet when they load. A draft id is kept even
    // if no option matches it yet.
    val stageOptions = stageOptionsState.value
    val shiftOptions = shiftOptionsState.value

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Filtrler", color = dzNavy, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        DzSelect(
            label = "Tapgyr",
            items = stageOptions,
            selected = stageOptions.firstOrNull { it.id == draftStageIdState.value },
            onSelected = { draftStageIdState.value = it.id },
            labelOf = { option -> option.name + if (option.isCurrent) " (Häzirki)" else "" },
            clearLabel = "Ähli tapgyrlar",
            onClear = { draftStageIdState.value = null }
        )
        DzSelect(
            label = "Smena",
            items = shiftOptions,
            selected = shiftOptions.firstOrNull { it.id == draftShiftIdState.value },
            onSelected = { draftShiftIdState.value = it.id },
            labelOf = { it.name },
            clearLabel = "Ähli smenalar",
            onClear = { draftShiftIdState.value = null }
        )
        DzSelect(
            label = "Gün tertibi",
            items = dayOptions,
            selected = dayOptions.firstOrNull { it.value == draftDayState.value },
            onSelected = { draftDayState.value = it.value },
            labelOf = { it.label },
            clearLabel = "Ähli günler",
            onClear = { draftDayState.value = null }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This also resets the search query, which "Filtrle" leaves unchanged. It writes the
            // committed state directly and discards the drafts.
            DzButton(
                text = "Arassala",
                onClick = {
                    queryState.value = ""
                    stageIdState.value = null
                    shiftIdState.value = null
                    dayState.value = null
                    sheetOpenState.value = false
                },
                modifier = Modifier.weight(1f),
                outlined = true
            )
            DzButton(
                text = "Filtrle",
                onClick = {
                    stageIdState.value = draftStageIdState.value
                    shiftIdState.value = draftShiftIdState.value
                    dayState.value = draftDayState.value
                    sheetOpenState.value = false
                },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * The value strings are what dayState holds. Null means no day filter.
 */
private val dayOptions = listOf(
    DayOption("odd", "Täk günler (1, 3, 5)"),
    DayOption("even", "Jübüt günler (2, 4, 6)"),
    DayOption("everyday", "Her gün (1 - 6)")
)
