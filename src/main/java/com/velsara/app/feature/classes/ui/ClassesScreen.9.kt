package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy

// Label above its value; a missing or blank value shows a dash.
@Composable
fun GridCell(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    valueColor: Color = DzNavy,
) {
    // The caller's modifier sizes the whole cell, so a row can set its width or weight.
    Column(modifier = modifier) {
        Text(label, color = DzMuted, fontSize = 11.sp)
        // Long values stop at two lines with an ellipsis, so one wordy entry cannot make its cell
        // taller than its neighbours.
        Text(
            text = value?.takeIf { it.isNotBlank() } ?: "—",
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
