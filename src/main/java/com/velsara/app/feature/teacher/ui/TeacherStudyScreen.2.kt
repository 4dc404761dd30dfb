/*
 * Renders one teacher group as a card: a header row with the group name and a status pill, an
 * optional subject and category line, and a footer row pairing the days text with a date range.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpPill
import com.velsara.app.core.ui.portal.known
import com.velsara.app.feature.teacher.data.TeacherGroupDto

/**
 * Teacher study section — tabs attendance / exam / homework.
 */

@Composable
private fun GroupCard(dto: TeacherGroupDto) {
    PpCard(gap = 8.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The name's weight of 1 lets it fill the row and pushes the pill to the far end.
            Text(dto.name, color = Pp.text, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            // An active group shows the status label in ok colours; any other group shows its raw
            // start date in warn colours, or empty text when the date is null.
            val (txt, bg, fg) = if (dto.isActive)
                Triple(L.activeStatus, Pp.okBg, Pp.okText)
            else
                Triple(dto.startDate ?: "", Pp.warnBg, Pp.warnText)
            PpPill(txt, fg, bg)
        }
        // Values for which known() returns null are dropped, so the result is empty when both are
        // dropped.
        val sub = listOfNotNull(dto.subject.known(), dto.category.known()).joinToString(" · ")
        if (sub.isNotEmpty()) Text(sub, color = Pp.muted, fontSize = 14.sp)
        Row(Modifier.fillMaxWidth()) {
            Text(daysText(dto),
                color = Pp.text, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f))
            // Only the first five characters of the start date are kept. When both ends are
            // dropped, the result is an empty string.
            val dates = listOfNotNull(dto.startDate.known()?.take(5), dto.endDate.known()).joinToString(" → ")
            Text(dates, color = Pp.muted, fontSize = 13.sp)
        }
    }
}
