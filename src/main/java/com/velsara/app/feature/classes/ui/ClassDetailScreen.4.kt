package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.feature.classes.data.ClassStudentItem

@Composable
private fun StudentCard(
    item: ClassStudentItem,
    isSelected: Boolean,
    actions: List<DzAction>,
    onClick: () -> Unit,
    onAction: (String) -> Unit,
    onDelete: () -> Unit,
    isEnabled: Boolean = true
) {
    DzCard {
        // Arguments are positional and in a different order from this function's parameters, so
        // keep them in step with studentCardContent's signature. The last argument hands over the
        // receiver scope that DzCard's content lambda provides.
        studentCardContent(isSelected, item, onClick, isEnabled, onDelete, actions, onAction, this)
    }
}

// Single "label: value" row; the label is muted and the value is shown in the given color.
@Composable
private fun InfoLine(label: String, value: String, color: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Label and value share the 13.sp size so the top-aligned texts line up.
        Text("$label: ", color = DzMuted, fontSize = 13.sp)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
