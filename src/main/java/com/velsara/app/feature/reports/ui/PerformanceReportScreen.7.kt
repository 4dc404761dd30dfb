package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.feature.reports.data.DcoinReasonDto

// Body of the grade list sheet: a summary line, a reason picker, a text input and a number input.
@Composable
private fun ColumnScope.gradeListSheetContent(
    list: List<*>,
    reasonsState: MutableState<List<DcoinReasonDto>>,
    titleState: MutableState<String>,
    amountState: MutableState<Int>,
) {
    Text(
        "${list.size} okuwça Dcoin beriler (gaznadan).",
        color = DzMuted,
        fontSize = 13.sp,
    )
    // With no reasons loaded, the picker is hidden and only free text is offered.
    if (reasonsState.value.isNotEmpty()) {
        // Null when the typed title matches no reason's title, so the picker then shows no
        // selection.
        val selected0 = reasonsState.value.firstOrNull { it.title == titleState.value }
        // Picking a reason copies its title, and copies its amount only when the default is
        // positive, truncated to Int (2.9 becomes 2). Otherwise the amount already entered stays.
        DzSelect(
            label = "Taýýar sebäpler",
            options = reasonsState.value,
            value = selected0,
            onChange = { r ->
                titleState.value = r.title
                if (r.defaultAmount > 0.0) amountState.value = r.defaultAmount.toInt()
            },
            labelOf = { it.title },
        )
    }
    DzInput(titleState.value, { titleState.value = it }, "Sebäp", singleLine = true)
    DzNumberInput("Mukdary (her okuwça)", amountState.value, { amountState.value = it }, min = 1, max = 1000)
}
