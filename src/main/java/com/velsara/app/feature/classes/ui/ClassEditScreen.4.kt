package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.feature.classes.data.ClassFormReferencesDto
import com.velsara.app.feature.classes.data.IdName
import com.velsara.app.feature.classes.data.PrecedingClassOption

// Day patterns a class can be scheduled on.
private val classDayOptions = listOf(
    Opt("odd", "Täk günler (1, 3, 5)"),
    Opt("even", "Jübüt günler (2, 4, 6)"),
    Opt("everyday", "Her gün (1 - 6)"),
)

/**
 * Draws the schedule part of the class form. All values live in state hoisted by the caller and
 * are only read and written here, so the caller keeps them across recompositions.
 */
@Composable
private fun ColumnScope.ClassEditScheduleFields(
    repository: SessionRepository,
    daySelection: MutableState<String>,
    weeks: MutableState<Int>,
    startYear: MutableState<String>,
    yearError: MutableState<Boolean>,
    endYear: MutableState<String>,
    maxStudents: MutableState<Int>,
    displayOrder: MutableState<Int>,
) {
    DzFormSectionTitle("Möhletler", Icons.Default.CalendarMonth)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // This is null when the stored selection is none of the three pattern values, for example
        // an empty string, so the select then shows nothing chosen.
        val classDaysOpt: Opt? = classDayOptions.firstOrNull { it.value == readDaySelection(daySelection) }
        DzSelect(
            label = "Gün tertibi (Class Days)",
            options = classDayOptions,
            value = classDaysOpt,
            onChange = { writeDaySelection(daySelection, it.value) },
            labelOf = { it.label },
        )
        // The input bounds the week count to 1..104. Other sources of this state are not clamped
        // here.
        DzNumberInput(
            label = "Hepde sany (Total weeks)",
            value = readWeeks(weeks),
            onChange = { writeWeeks(weeks, it) },
            min = 1,
            max = 104,
            required = true,
        )
        // Inside this Row the RowScope receiver is innermost, so weight(1f) splits the width
        // evenly between the two pickers.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            DzDatePicker(
                label = "Başlanýan senesi",
                value = readStartYear(startYear),
                onChange = { writeStartYear(startYear, it) },
                required = true,
                modifier = Modifier.weight(1f),
                error = fieldError(yearError, readStartYear(startYear).isBlank(), "Hökmany"),
                enabled = true,
            )
            DzDatePicker(
                label = "Gutarýan senesi",
                value = readEndYear(endYear),
                onChange = { writeEndYear(endYear, it) },
                required = true,
                modifier = Modifier.weight(1f),
                error = fieldError(yearError, readEndYear(endYear).isBlank(), "Hökmany"),
                enabled = true,
            )
        }
        // Unlike the fields above, this input is not marked required.
        DzNumberInput(
            label = "Iň köp talyp sany (Max Students)",
            value = readMaxStudents(maxStudents),
            onChange = { writeMaxStudents(maxStudents, it) },
            min = 1,
            max = 200,
        )
        // Non-admins never see this input, so displayOrder keeps whatever value it had. It is the
        // only range here that allows 0.
        if (repository.isAdmin()) DzNumberInput(
            label = "Tertip belgisi (№ / Display Order)",
            value = readDisplayOrder(displayOrder),
            onChange = { writeDisplayOrder(displayOrder, it) },
            min = 0,
            max = 9999,
        )
    }
}

/**
 * Assigning MutableState.value makes Compose recompose every reader of that state. All the write
 * helpers below do only this.
 */
private fun writeError(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeReferences(state: MutableState<ClassFormReferencesDto>, value: ClassFormReferencesDto) {
    state.value = value
}

private fun writeFirstIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeSecondIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeThirdIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeFourthIdNames(state: MutableState<List<IdName>>, value: List<IdName>) {
    state.value = value
}

private fun writeFirstText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeFirstOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeSecondOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeIntList(state: MutableState<List<Int>>, value: List<Int>) {
    state.value = value
}

private fun writeSecondText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeThirdOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writePrecedingClassOptions(
    state: MutableState<List<PrecedingClassOption>>,
    value: List<PrecedingClassOption>,
) {
    state.value = value
}

private fun writeThirdText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeFourthOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeFifthOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeSixthOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeDaySelection(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeStartYear(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeEndYear(state: MutableState<String>, value: String) {
    state.value = value
}
