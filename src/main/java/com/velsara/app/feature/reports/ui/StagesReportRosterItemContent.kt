/*
 * Renders one student's roster entry in a stages report as lines stacked in the caller's Column.
 * Each line is built only from the roster item's non-null fields, and most lines also drop blank
 * ones. The only interaction is a link that passes the student's detail route to the caller's
 * onNavigate callback.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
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

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

/**
 * Because this is a ColumnScope extension, each top-level element below becomes its own row in the
 * enclosing Column.
 */
@Composable
fun ColumnScope.StagesReportRosterItemContent(
    rosterItem: CategoryStudentRosterItemDto,
    onNavigate: (AppRoute) -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the name take all width the link doesn't need, which pushes the link to
        // the row's end.
        Text(
            text = rosterItem.fullName,
            color = dzTeal,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        Text(
            text = "Kartoçka",
            color = dzMuted,
            fontSize = 11.sp,
            modifier = Modifier.clickable { onNavigate(AppRoute.StudentDetail(rosterItem.studentId)) }
        )
    }

    // The chip appears only for a non-blank label. Any originStatus other than "New" or
    // "Continuing", including null, gets the third color.
    rosterItem.originLabel?.takeIf { it.isNotBlank() }?.let { originLabel ->
        val chipColor = when (rosterItem.originStatus) {
            "New" -> Blue
            "Continuing" -> Color(0xFF047857)
            else -> Color(0xFFB45309)
        }

        DzChip(
            text = originLabel,
            accentColor = chipColor,
            modifier = Modifier.padding(vertical = 2.dp)
        )
    }

    // Age is shown only when positive, so gender "M", age 0 and birth date "2009-01-01" give "M ·
    // 2009-01-01".
    val meta = listOfNotNull(
        rosterItem.gender,
        rosterItem.age.takeIf { it > 0 }?.let { "$it ýaş" },
        rosterItem.birthDate
    ).filter { it.isNotBlank() }.joinToString(" · ")

    Text(
        text = meta,
        color = dzMuted,
        fontSize = 12.sp
    )

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // With no non-blank phone, this Row stays empty. Numbers that isNormalPhone rejects are
        // drawn in red.
        listOfNotNull(rosterItem.mobilePhone, rosterItem.phone2)
            .filter { it.isNotBlank() }
            .forEach { phone ->
                Text(
                    text = phone,
                    color = if (isNormalPhone(phone)) dzNavy else dzRed,
                    fontSize = 12.sp
                )
            }
    }

    // Only nulls are dropped here: "A", null, "B", "C" gives "A / B / C".
    Text(
        text = listOfNotNull(
            rosterItem.categoryName,
            rosterItem.subCategoryName,
            rosterItem.subjectName,
            rosterItem.className
        ).joinToString(" / "),
        color = dzNavy,
        fontSize = 12.sp
    )

    // The region and school get their prefixes only when non-blank. The filter then drops blank
    // welayat or etrap names.
    val addressText = listOfNotNull(
        rosterItem.addressRegion?.takeIf { it.isNotBlank() }?.let { "Raýon: $it" },
        rosterItem.school?.takeIf { it.isNotBlank() }?.let { "Mekdep: $it" },
        rosterItem.welayatName,
        rosterItem.etrapName
    ).filter { it.isNotBlank() }.joinToString(" · ")

    Text(
        text = addressText,
        color = dzMuted,
        fontSize = 11.sp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 2.dp)
    )
}
