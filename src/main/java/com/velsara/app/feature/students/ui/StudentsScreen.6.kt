package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.parent.data.BulkCreateParentsResponseDto
import com.velsara.app.feature.parent.data.CurrentNextStageDto

// Content of the bulk-create parents sheet: the error, result, loading and stage views.
@Composable
private fun ColumnScope.BulkCreateParentsSheetContent(
    stages: List<CurrentNextStageDto>,
    loadingStages: Boolean,
    error: String?,
    result: BulkCreateParentsResponseDto?,
    onOpenParents: () -> Unit,
) {
    // The error has no return, so it stays above whichever view follows, including the stage list
    // for a retry.
    if (!error.isNullOrBlank()) {
        DzAlert(message = error, type = AlertType.ERROR)
    }

    // A returned result replaces the loading and stage views, so once the request finishes the
    // stage list is never shown again.
    if (result != null) {
        // A null or blank server message falls back to the generic success text.
        DzAlert(
            message = result.message?.takeIf { it.isNotBlank() } ?: L.success,
            type = AlertType.SUCCESS,
        )
        DzInfoRow(
            label = L.bulkCreateResultCreated,
            value = result.createdCount.toString(),
        )
        DzInfoRow(
            label = L.bulkCreateResultExisting,
            value = result.existingCount.toString(),
        )
        DzInfoRow(
            label = L.bulkCreateResultStudents,
            value = result.studentCount.toString(),
        )
        DzInfoRow(
            label = L.bulkCreateResultNoPhone,
            value = result.skippedNoPhone.toString(),
        )
        DzButton(
            text = L.parentsManage,
            onClick = onOpenParents,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Filled.FamilyRestroom,
            secondary = true,
        )
        return
    }

    // While stages load, only the spinner shows; the hint and the empty-stage warning wait for the
    // load to finish.
    if (loadingStages) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = dzTeal)
        }
        return
    }

    DzAlert(
        message = L.bulkCreateParentsHint,
        type = AlertType.INFO,
    )

    // The hint is already drawn, so an empty list shows it together with the warning.
    if (stages.isEmpty()) {
        DzAlert(message = L.bulkCreateNoStages, type = AlertType.WARNING)
        return
    }

    Text(
        text = L.bulkCreateStagesLabel,
        color = dzMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
    stages.forEach { stage ->
        DzCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Any role other than exactly "current" gets the next-stage label and the INFO
                // colour.
                DzBadge(
                    if (stage.role == "current") L.bulkCreateRoleCurrent
                    else L.bulkCreateRoleNext,
                    badgeColor = if (stage.role == "current") BadgeColor.SUCCESS else BadgeColor.INFO,
                )
                Spacer(Modifier.width(8.dp))
                // Weight takes the leftover row width, keeping the student count at the right
                // edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = stage.name, color = dzNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // The range shows only when a start date exists; a null end date leaves a
                    // trailing dash, e.g. "2024-09-01 – ".
                    if (!stage.startDate.isNullOrBlank()) {
                        Text(
                            text = "${stage.startDate} – ${stage.endDate ?: ""}",
                            color = dzMuted,
                            fontSize = 12.sp,
                        )
                    }
                }
                Text(
                    text = L.bulkCreateStudents(stage.studentCount),
                    color = dzTeal,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
