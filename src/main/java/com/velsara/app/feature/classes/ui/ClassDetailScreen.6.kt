package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.velsara.app.R
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.theme.DzBorder
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.ClassStudentItem

@Composable
private fun QuitStudentCard(
    item: ClassStudentItem,
    flag: Boolean,
    onQuit: () -> Unit,
    onPhoneClick: (String) -> Unit,
) {
    DzCard {
        // The checkbox ignores the value it reports and just calls onQuit. The caller owns flag,
        // so the box only changes when the caller recomposes with a new flag.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Quit-flag checkbox
            Checkbox(
                checked = flag,
                onCheckedChange = { onQuit() },
                colors = CheckboxDefaults.colors(
                    checkedColor = Color(0xFFB45309),
                    uncheckedColor = DzBorder,
                    checkmarkColor = Color.White,
                ),
            )
            // Photo
            val model: Any = if (item.photoBytes != null && item.photoBytes.isNotEmpty()) {
                item.photoBytes
            } else R.drawable.placeholder_student
            // The image is built from the raw bytes only when they are non-null and non-empty.
            // Otherwise the placeholder drawable is used, so an empty array never reaches the
            // image loader.
            AsyncImage(
                model = model,
                contentDescription = "${item.firstName} ${item.lastName}",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(50.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray),
            )
            // This adds to the row's 10dp spacedBy gaps, so photo and text end up 30dp apart (10 +
            // 10 + 10).
            Spacer(Modifier.width(10.dp))
            // Takes all remaining width, keeping the photo and checkbox at their natural size.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "${item.firstName} ${item.lastName}",
                        color = DzNavy,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // Clip and border use the same 10dp shape, so the border follows the rounded
                    // corners.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .border(0.5.dp, Color(0xFFB45309), RoundedCornerShape(10.dp))
                            .background(Color(0xFFFFFBEB))
                            .padding(horizontal = 9.dp, vertical = 3.dp),
                    ) {
                        Text("Gaty çyksyn", color = Color(0xFF92400E), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Synp: ${item.groupName}",
                        color = DzMuted,
                        fontSize = 11.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Phone button
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0x0D1B3FAE))
                            .clickable(
                                enabled = item.mobilePhone.isNotBlank(),
                                onClick = { onPhoneClick(item.mobilePhone) },
                            )
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                            .clearAndSetSemantics {
                                // Replaces the icon and number semantics with one spoken label
                                // that names the student.
                                contentDescription = "Telefon ${item.firstName} ${item.lastName}"
                            },
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Phone,
                            contentDescription = null,
                            tint = DzNavy,
                            modifier = Modifier.size(11.dp),
                        )
                        Spacer(Modifier.width(3.dp))
                        // A blank number shows a dash, and the clickable above is disabled for it,
                        // so onPhoneClick never receives a blank string.
                        Text(item.mobilePhone.ifBlank { "—" }, color = DzNavy, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * Four equal-width cells in one row: three exam attempts and the average.
 */
@Composable
fun ExamsBar(s: ClassStudentItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // An average of 0 or below shows a dash instead of a number.
        val exams = listOf(
            "Synag 1" to s.exam(0),
            "Synag 2" to s.exam(1),
            "Synag 3" to s.exam(2),
            "Orta\u00e7a" to if (s.averageGrade > 0) DzNum.fmt(s.averageGrade) else "—",
        )
        // Index i selects the cell. Cells 0..2 are the exam attempts and may be retakes. Cell 3 is
        // the average: it is never a retake, gets its own background and is always bold.
        exams.forEachIndexed { i, (label, value) ->
            // Re-sit flag (only the 3 attempts)
            val retake = if (i < 3) s.isRetake(i) else false
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (i == 3) Color(0xFFE8FBF7) else Color(0xFFF4F6F9))
                    .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A retake adds a suffix to the label, for example "Synag 2 (G)".
                Text(
                    text = if (retake) "$label (G)" else label,
                    color = DzMuted,
                    fontSize = 10.sp,
                )
                // A retake value is purple, bold and underlined to set it apart from a first
                // attempt.
                Text(
                    text = value,
                    color = if (retake) Color(0xFF7C3AED) else DzNavy,
                    fontSize = 13.sp,
                    fontWeight = if (i == 3 || retake) FontWeight.Bold else FontWeight.SemiBold,
                    textDecoration = if (retake) TextDecoration.Underline else null,
                )
                // Show the original grade below a re-sit
                if (retake) {
                    // The earlier grade appears only when the item has one. A retake without it
                    // shows just the new value.
                    val original = s.originalGrade(i)
                    if (original != null) {
                        Text(
                            text = "öňki: $original",
                            color = DzMuted,
                            fontSize = 9.sp,
                        )
                    }
                }
            }
        }
    }
}
