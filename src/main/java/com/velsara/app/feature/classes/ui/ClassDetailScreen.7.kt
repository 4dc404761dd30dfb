package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.classes.data.ClassStudentItem

/**
 * Card for a class student whose record includes an end date. A null onOpenDetail leaves the name
 * as plain navy text with no click handler.
 */
@Composable
private fun QuitStudentCard(
    isQuitting: Boolean,
    item: ClassStudentItem,
    onOpenDetail: (() -> Unit)?,
    onPhoneClick: (ClassStudentItem) -> Unit,
) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "#${item.studentId}",
                color = DzMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = item.displayName,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (onOpenDetail != null) DzTeal else DzNavy,
                modifier = Modifier.weight(1f).let {
                    // Teal colour and the click handler come from the same null check, so a teal
                    // name is always tappable.
                    if (onOpenDetail != null) it.clickable { onOpenDetail() } else it
                },
            )
        }
        Spacer(Modifier.height(6.dp))

        // While isQuitting is true, the contact rows and their trailing spacer are skipped. The
        // date row and exams bar are always shown.
        if (!isQuitting) {
            // Mobile phone + parent row; home phone + agreement row.
            Row(verticalAlignment = Alignment.Top) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(text = "Mobil telefon", color = DzMuted, fontSize = 11.sp)
                    val phone = item.mobilePhone
                    // A null or blank number shows a dash with no click handler, so onPhoneClick
                    // only fires for a non-blank mobile phone.
                    if (!phone.isNullOrBlank()) {
                        Text(
                            text = phone,
                            color = DzTeal,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable { onPhoneClick(item) },
                        )
                    } else {
                        Text(text = "—", color = DzMuted, fontSize = 13.sp)
                    }
                }
                // Equal weights split each row into two equal columns.
                GridCell("Hossary", item.parent, Modifier.weight(1f))
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Top) {
                GridCell("Öý telefony", item.homePhone, Modifier.weight(1f))
                GridCell("Şertnama №", item.agreementNo, Modifier.weight(1f))
            }
            Spacer(Modifier.height(4.dp))
        }

        Row(verticalAlignment = Alignment.Top) {
            GridCell("Başlan senesi", item.startDate, Modifier.weight(1f))
            GridCell("Çykan senesi", item.endDate, Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        ExamsBar(item)
    }
}
