package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import kotlinx.datetime.LocalDate

// Form pieces of the salary sheets, on top of the shared widgets.

/** Filled teal button with a spinner while [saving]. */
@Composable
fun DzPrimaryButton(text: String, onClick: () -> Unit, saving: Boolean = false) = DzButton(text, onClick, loading = saving)

/** Flat teal text button. */
@Composable
fun DzTextButton(text: String, onClick: () -> Unit) = DzButton(text, onClick, ghost = true)

/** [DzInput] with an optional leading [icon] first. */
@Composable
fun DzField(icon: ImageVector?, value: String, onValueChange: (String) -> Unit, label: String) =
    DzInput(value, onValueChange, label, leadingIcon = icon)

/** [DzDecimalInput] for amounts, with an optional leading [icon] first. */
@Composable
fun DzMoneyField(icon: ImageVector?, value: String, onValueChange: (String) -> Unit, label: String, required: Boolean = false) =
    DzDecimalInput(label, value, onValueChange, required, leadingIcon = icon)

/** [DzDatePicker] over a calendar date. */
@Composable
fun DzDateField(label: String, value: LocalDate, onValueChange: (LocalDate) -> Unit) =
    DzDatePicker(label, value.toString(), { DzDates.parse(it)?.let(onValueChange) })

/** Grey [label] above one radio button per (value, text) option. */
@Composable
fun <T> DzRadioGroup(label: String, options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Column {
        Text(label, color = DzMuted, fontSize = 12.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            for ((value, text) in options) {
                RadioButton(value == selected, { onSelect(value) }, colors = RadioButtonDefaults.colors(selectedColor = DzTeal))
                Text(text, Modifier.padding(end = 12.dp), color = DzNavy, fontSize = 14.sp)
            }
        }
    }
}
