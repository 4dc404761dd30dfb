package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.classes.data.ClassItem

// Card content for one class: a header row with the order chip, name, status badge and
// actions menu, then a grid of details and a row of teacher and room cells.
@Composable
fun ClassCardContent(item: ClassItem, statusColor: Color, actions: List<DzAction>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The order chip and its spacer show only for a positive displayOrder, so zero or a
        // negative value leaves no gap.
        if (item.displayOrder > 0) {
            DzChip("#${item.displayOrder}")
            Spacer(Modifier.width(6.dp))
        }
        Box(Modifier.size(10.dp).clip(RoundedCornerShape(2.dp)).background(statusColor))
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives the name only the width left after the chip, swatch, badge and menu, so
        // a long name is cut to one ellipsised line instead of pushing those off the card.
        Text(
            item.name, fontWeight = FontWeight.Bold, fontSize = 16.sp,
            color = DzTeal, modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
        // The badge colour comes from statusCode while its label comes from statusText, so the two
        // can disagree. Any code other than "active" or "upcoming", including an unknown one, gets
        // the neutral colour.
        DzBadge(
            text = item.statusText,
            color = when (item.statusCode) {
                "active" -> BadgeColor.SUCCESS
                "upcoming" -> BadgeColor.WARNING
                else -> BadgeColor.NEUTRAL
            }
        )

        DzMoreActionsButton(item.name, actions)
    }

    Spacer(Modifier.height(6.dp))
    Box(Modifier.fillMaxWidth().height(1.dp).background(DzBorderLight))
    Spacer(Modifier.height(8.dp))

    // 2-column info grid
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // Equal weights split every row in half, keeping the columns aligned across the three
        // rows.
        GridCell("Ders", item.subjectName, Modifier.weight(1f))
        GridCell("Wagty", item.time, Modifier.weight(1f))
    }
    Spacer(Modifier.height(6.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            Text("Günleri", color = DzMuted, fontSize = 11.sp)
            // A null classDays shows a dash.
            DzChip(item.classDays ?: "—")
        }
        Column(Modifier.weight(1f)) {
            Text("Talyplar", color = DzMuted, fontSize = 11.sp)
            // The student chip keeps fixed colours whatever the class status.
            DzChip("${item.studentCount} talyp", Color(0xFF047857), Color(0xFFECFDF5))
        }
    }
    Spacer(Modifier.height(6.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        GridCell("Mugallym", item.teacherName, Modifier.weight(1f))
        GridCell("Otag", item.roomName, Modifier.weight(1f))
    }
}
