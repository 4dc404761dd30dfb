/*
 * Draws two text lines for a roster row inside a column: the bold full name, then a smaller muted
 * line of details.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

@Composable
private fun ColumnScope.RosterRowLabels(
    row: CategoryStudentRosterItemDto,
) {
    Text(row.fullName, color = DzNavy, fontWeight = FontWeight.Bold)
    // Keeps the class name if present and the address only if present and non-blank, joined with "
    // · ", so class "7A" with a blank address shows "7A".
    Text(
        listOfNotNull(
            row.className,
            row.addressLine1?.takeIf { it.isNotBlank() },
        ).joinToString(" · "),
        color = DzMuted,
        fontSize = 12.sp,
    )
}
