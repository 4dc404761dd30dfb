package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.ClassStudentItem

// Student card: name row with book action, then contact and document details
// (full layout) or only the birth date (compact layout), then the exam bar.
@Composable
private fun StudentCard(
    compact: Boolean,
    s: ClassStudentItem,
    onNameClick: (() -> Unit)?,
    showBookColumn: Boolean,
    onBookClick: () -> Unit,
    moreActions: List<DzAction>,
    onPhoneClick: (ClassStudentItem) -> Unit,
) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#${s.studentId}", color = DzMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
            // The name is clickable only when onNameClick is non-null. The teal colour marks that
            // state, and navy is used otherwise.
            Text(
                s.displayName,
                modifier = Modifier
                    .weight(1f)
                    .then(if (onNameClick != null) Modifier.clickable(onClick = onNameClick) else Modifier),
                color = if (onNameClick != null) DzTeal else DzNavy,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (showBookColumn) {
                IconButton(
                    onClick = onBookClick,
                    modifier = Modifier.size(36.dp),
                    enabled = !s.bookLocked,
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.MenuBook,
                        contentDescription = if (s.hasBook) "Kitap berlen" else "Kitap berilmedik",
                        tint = when {
                            // bookLocked is tested before hasBook, so a locked entry is always
                            // drawn in half-alpha green, even when hasBook is false. The button is
                            // disabled in that case as well.
                            s.bookLocked -> Color(0xFF67C23A).copy(alpha = 0.5f)
                            s.hasBook -> Color(0xFF67C23A)
                            else -> Color(0xFF909399)
                        },
                    )
                }
            }
            DzChip(
                "${DzNum.fmt(s.dcoinBalance)} DC",
                fg = Color(0xFFB45309),
                bg = Color(0xFFFFFBEB),
            )
            DzMoreActionsButton(s.displayName, moreActions)
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(DzBorderLight))
        Spacer(Modifier.height(8.dp))
        // The full layout is two rows of two equal-weight cells, so each detail column takes half
        // the card width.
        if (!compact) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text("Telefon", color = DzMuted, fontSize = 11.sp)
                    // A null or blank phone shows a muted dash with no click target. Otherwise the
                    // whole item, not just the number, is passed to onPhoneClick.
                    if (s.mobilePhone.isNullOrBlank()) {
                        Text("—", color = DzMuted, fontSize = 13.sp)
                    } else {
                        Text(
                            text = "📞 ${s.mobilePhone}",
                            modifier = Modifier
                                .clickable { onPhoneClick(s) },
                            color = DzTeal,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                GridCell("Doglan senesi", s.birthDate, Modifier.weight(1f))
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                GridCell("Hossary", s.parent, Modifier.weight(1f))
                Column(Modifier.weight(1f)) {
                    Text("Resminama", color = DzMuted, fontSize = 11.sp)
                    // As with the phone, a null or blank documentDisplay falls back to a dash, so
                    // DzChip only receives non-blank text.
                    if (s.documentDisplay.isNullOrBlank()) {
                        Text("—", color = DzMuted, fontSize = 13.sp)
                    } else {
                        DzChip(s.documentDisplay)
                    }
                }
            }
        } else {
            // The compact layout drops phone, parent and document. A blank or null birth date
            // omits the whole row rather than showing a dash.
            if (!s.birthDate.isNullOrBlank()) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        "Doglan senesi: ",
                        color = DzMuted,
                        fontSize = 12.sp,
                    )
                    Text(
                        s.birthDate,
                        color = DzNavy,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The exam bar is shown in both layouts, below the details.
        ExamsBar(s)
    }
}
