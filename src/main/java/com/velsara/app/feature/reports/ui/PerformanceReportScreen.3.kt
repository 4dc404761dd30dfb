/*
 * Shows the performance report and owns all of its screen state: the filter, the selected tab, the
 * open grade list and the open SMS draft. The report is loaded from the repository whenever the
 * filter changes, then handed to buildReportItems inside ReportScaffold. buildReportItems receives
 * the MutableState holders themselves, so the list can change the filter or tab and open overlays.
 * Setting gradeListState or smsState to a non-null value shows GradeListDialog or BulkSmsSheet,
 * and each dismiss callback sets it back to null.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzSectionHeader
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.PerformanceReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlin.math.min

@Composable
fun PerformanceReportScreen(
    repository: ReportsRepository,
    canViewGrades: Boolean = false,
    canSendSms: Boolean = false,
    onBack: () -> Unit,
    onStudentClick: (StudentPerformanceDto) -> Unit = {}
) {
    // The filter starts as null, and null is passed unchanged to performanceReport.
    val filterState = remember { mutableStateOf<Int?>(null) }
    // The tab starts at "pass".
    val tabState = remember { mutableStateOf("pass") }
    val gradeListState = remember { mutableStateOf<GradeList?>(null) }
    val smsState = remember { mutableStateOf<Pair<String, List<SmsGroup>>?>(null) }
    // report stays null until the first load finishes, so buildReportItems must handle a null dto.
    // A later filter change keeps the old report on screen until the new one arrives.
    var report by remember { mutableStateOf<PerformanceReportDto?>(null) }

    // The effect is keyed on the repository and the filter, so changing either one cancels a
    // running load and starts a new one.
    LaunchedEffect(repository, filterState.value) {
        report = repository.performanceReport(filterState.value)
    }

    ReportScaffold(onBack = onBack) {
        buildReportItems(
            dto = report,
            repository = repository,
            filterState = filterState,
            canViewGrades = canViewGrades,
            gradeListState = gradeListState,
            tabState = tabState,
            onStudentClick = onStudentClick,
            canSendSms = canSendSms,
            smsState = smsState
        )
    }

    gradeListState.value?.let { gradeList ->
        GradeListDialog(gradeList, onDismiss = { gradeListState.value = null })
    }
    // The Pair is split so the first value becomes the sheet title and the second the recipient
    // groups.
    smsState.value?.let { (title, groups) ->
        BulkSmsSheet(title = title, groups = groups, repository = repository, onDismiss = { smsState.value = null })
    }
}

/**
 * Opaque ARGB colours, visible only within this file.
 */
private val Green = Color(0xFF16A34A)
private val Indigo = Color(0xFF4338CA)

