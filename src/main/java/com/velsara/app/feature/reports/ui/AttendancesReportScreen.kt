/*
 * Builds the attendance report screen, which has a date-range and stage filter, KPI tiles and five
 * tabs of lists built from two repository loads. One load covers the date range and stage and
 * fills the KPI, "daily", "classes", "consecutive" and "three" views. The other covers only `date`
 * and fills the "absent" view. Local `remember` state holds the filters, the active tab and which
 * sheet or dialog is open. A per-student SMS sheet, a bulk SMS confirmation and a history sheet
 * are shown below the scaffold. After a successful send, only the range report is refreshed.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.AbsenceStudentDto
import com.velsara.app.feature.reports.data.BulkSmsRecipient
import com.velsara.app.feature.reports.data.SendAbsenceSmsRequest
import com.velsara.app.feature.reports.data.SendBulkSmsRequest
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.StudentAttendanceHistoryDto
import kotlinx.coroutines.launch

/**
 * Chip values for the weekday filter in the daily tab. Each value is compared as exact text with a
 * class's `classDays`, and a null or blank `classDays` counts as "1-6".
 */
private val DAYS_OPTIONS = listOf("all", "1,3,5", "2,4,6", "1-6")

@Composable
fun AttendancesReportScreen(
    repository: ReportsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Tied to this composition, so the SMS send coroutines launched from the sheet and the confirm
    // dialog are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    // Decides whether SMS actions appear at all: the per-card SMS menu entry, the bulk button and,
    // through them, both SMS flows.
    val canSms = sessionRepo.isAdmin() || sessionRepo.isReception() ||
        sessionRepo.can("SmsManage", "AcademicReports")
    var date by remember { mutableStateOf(DzDates.todayIso()) }
    // An empty string means no end date. Here it falls back to `date`, and the Excel parameters
    // send it as null.
    var toDate by remember { mutableStateOf("") }
    var stageId by remember { mutableStateOf<Int?>(null) }
    var tab by remember { mutableStateOf("daily") }
    // The daily tab opens on the not-taken classes, not on all of them.
    var filter by remember { mutableStateOf("notTaken") }
    var absentSearch by remember { mutableStateOf("") }
    var classSearch by remember { mutableStateOf("") }
    var selectedAbsence by remember { mutableStateOf<AbsenceStudentDto?>(null) }
    // A non-null value opens the history sheet for that student. It is kept separate from
    // `selectedAbsence`, so the SMS sheet and the history sheet are opened independently.
    var historyAbsence by remember { mutableStateOf<AbsenceStudentDto?>(null) }
    var showBulkConfirm by remember { mutableStateOf(false) }
    var daysFilter by remember { mutableStateOf("all") }

    // The report reloads when date, toDate or stageId changes. A blank toDate is sent as the date
    // itself, meaning a single day.
    val report = rememberReport(date, toDate, stageId) {
        repository.getAttendances(date, toDate.ifBlank { date }, stageId)
    }
    val data = report.data
    // Keyed only on `date`, so changing `toDate` or the stage does not reload the absent list.
    // That list always covers one day for every stage.
    val absentReport = rememberReport(date) { repository.getAbsentByDate(date) }
    val absentData = absentReport.data
    // Both counts read 0 until the absent report arrives, and the tab label and the header show
    // those zeros meanwhile.
    val absentTotal = absentData?.absentCount ?: 0
    val takenClasses = absentData?.takenClassCount ?: 0

    // Gelmedikler: synp ady ýa-da okuwçynyň ady/telefony boýunça gözleg.
    val q = absentSearch.trim()
    // When the query matches the class name, every student of that class is kept. Otherwise, only
    // students whose name, mobile or second phone contains the query are kept. Any class left with
    // no students is dropped, even with an empty query. For example, query "55" keeps only
    // students whose phone contains 55.
    val absentFiltered = (absentData?.classes ?: emptyList()).map { cls ->
        if (q.isEmpty()) cls
        else {
            val hit = cls.className.contains(q, ignoreCase = true)
            cls.copy(
                students = if (hit) cls.students
                else cls.students.filter {
                    listOf(it.name, it.mobilePhone, it.phone2)
                        .any { v -> v?.contains(q, ignoreCase = true) == true }
                },
            )
        }
    }.filter { it.students.isNotEmpty() }

    // The first export sends the range and stage as server parameters. The second builds a
    // workbook locally from `absentFiltered`, so it contains only the rows the current absent
    // search shows, with one row per class and student pair.
    val actions = listOf(
        excelAction(
            scope, repository, "attendances",
            { mapOf("date" to date, "toDate" to toDate.ifBlank { null }, "stageId" to stageId) },
        ),
        dzExcelAction(
            scope,
            "Gelmedikler_${date}",
            "Gelmedikler",
            absentFiltered.flatMap { cls ->
                cls.students.map { cls to it }
            },
            "Gelmedikler — Excel (.xlsx)",
        ) {
            col("Topar") { it.first.className }
            col("Ders") { it.first.subjectName }
            col("Mugallym") { it.first.teacherName }
            col("Okuwçy") { it.second.name }
            col("Mobil") { it.second.mobilePhone }
            col("Telefon 2") { it.second.phone2 }
            col("Ene-atasy") { it.second.parentName }
            col("Bellik") { it.second.notes }
            // Filled only for students whose SMS was sent; otherwise the cell is empty.
            col("SMS") { if (it.second.smsSent) "Iberildi" else "" }
        },
    )

    // Pull-to-refresh reloads both reports. The loading spinner and error state follow only the
    // range report, not the absent one.
    ReportScaffold(
        title = L.attendancesReport,
        subtitle = data?.stageName,
        onBack = onBack,
        isLoading = report.isLoading,
        errorMessage = report.error,
        onRefresh = {
            report.refresh()
            absentReport.refresh()
        },
        actions = actions,
    ) {
        item(key = "filters") {
            DzCard {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DzDatePicker("Sene", date, { date = it }, modifier = Modifier.weight(1f), compact = true)
                    // `allowEmpty` lets the end date be cleared, and clearing it switches the
                    // report back to the single day in `date`.
                    DzDatePicker("Çenli", toDate, { toDate = it }, modifier = Modifier.weight(1f), compact = true, allowEmpty = true)
                }
                StageFilterSelect(repository, stageId, { stageId = it }, modifier = Modifier.padding(top = 8.dp), false, true)
            }
        }

        // Everything below the filter card, including the absent tab that reads `absentData`, is
        // shown only once the range report has data.
        if (data != null) {
            val daily = data.dailySubmission
            val summary = data.overallSummary
            // The alert appears only when `threeAbsencesStudents` is not empty, and tapping it
            // jumps straight to the "three" tab.
            if (data.threeAbsencesStudents.isNotEmpty()) {
                item(key = "alert") {
                    DzAlert(
                        message = "${data.threeAbsencesStudents.size} talyp 3 we ondan köp gezek sapakdan galdy!",
                        type = AlertType.ERROR,
                        modifier = Modifier.clickable { tab = "three" },
                    )
                }
            }
            item(key = "kpi") {
                // The percentages go through `DzNum.fmt`, and each one has its raw count in
                // parentheses beside it.
                DzKpiGrid(listOf(
                    Triple("Gatnaşyk alnan", "${daily.takenCount} / ${daily.totalActiveClasses}", dzTeal),
                    Triple("Alynmadyk", "${daily.notTakenCount}", dzRed),
                    Triple("Gatnaşdy", "${DzNum.fmt(summary.presentPercentage)}% (${summary.presentCount})", Color(0xFF16A34A)),
                    Triple("Gatnaşmady", "${DzNum.fmt(summary.absentPercentage)}% (${summary.absentCount})", dzOrange),
                ))
            }
            item(key = "tabs") {
                // The tab labels show live counts: the absent count comes from the single-day
                // report, and the other two counts come from the range report.
                DzFilterChips(
                    listOf("daily", "absent", "classes", "consecutive", "three"), tab, { tab = it },
                    labelOf = {
                        when (it) {
                            "daily" -> "Gündelik"
                            "absent" -> "Gelmedikler ($absentTotal)"
                            "classes" -> "Synplar %"
                            "consecutive" -> "Yzygiderli (${data.consecutiveAbsences.size})"
                            else -> "3 gezek (${data.threeAbsencesStudents.size})"
                        }
                    },
                )
            }

            // The `else` branch serves the "three" tab and also any other tab value.
            when (tab) {
                // === GELMEDIKLER ===
                "absent" -> {
                    item(key = "absHead") {
                        Column {
                            Text(
                                "Sapaga gelmedikler — toparlar boýunça (${DzDates.toDmy(date)})",
                                color = dzNavy, fontWeight = FontWeight.Bold,
                            )
                            Text(
                                "$takenClasses toparda gatnaşyk alyndy, $absentTotal okuwçy gelmedi. Gatnaşyk girizilende gelmedikleriň ene-atasyna SMS awtomatik iberilýär.",
                                color = dzMuted, fontSize = 11.sp,
                            )
                            DzSearchField(absentSearch, { absentSearch = it }, modifier = Modifier.padding(top = 6.dp))
                        }
                    }
                    // The loading placeholder shows only on the first load; on later reloads the
                    // old list stays visible. The items call below always runs and adds nothing
                    // when the filtered list is empty.
                    if (absentReport.isLoading && absentData == null) item(key = "absLoading") { LoadingPlaceholder() }
                    else if (absentFiltered.isEmpty()) item(key = "absEmpty") { EmptyPlaceholder() }
                    // Keys use `classId`, which must be unique within `absentFiltered` for the
                    // lazy list to accept them.
                    items(count = absentFiltered.size, key = { "abs${absentFiltered[it].classId}" }) { i ->
                        val cls = absentFiltered[i]
                        DzCard {
                            Text(
                                "${cls.className} · ${cls.subjectName} (${cls.studentCount})",
                                color = dzNavy, fontWeight = FontWeight.Bold,
                            )
                            cls.teacherName?.takeIf { it.isNotBlank() }?.let {
                                Text(it, color = dzMuted, fontSize = 11.sp)
                            }
                            // Only the first word of each consecutive absentee's name is listed.
                            // For example, "Aman Amanow" becomes "Aman", and a name with no space
                            // is shown whole.
                            val zygiderli = cls.students.filter { it.isConsecutive }
                            if (zygiderli.isNotEmpty()) {
                                Text(
                                    "⚠ Yzygiderli gelmedikler: ${zygiderli.joinToString(", ") { it.name.substringBefore(" ") }}",
                                    color = dzRed, fontSize = 11.sp,
                                )
                            }
                            // Both counts are taken after the search filter. A class showing 4
                            // students with 1 `smsSent` reads 4 and 1, even if the class has more
                            // absentees.
                            DzChip(
                                "🏫 ${cls.students.size} okuwçy (${cls.students.count { it.smsSent }} sany SMS ugradyldy)",
                                dzRed, Color(0xFFFDECEA),
                                modifier = Modifier.padding(vertical = 6.dp),
                            )
                            cls.students.forEach { st ->
                                Row(
                                    modifier = Modifier.padding(vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "• ${st.name}:",
                                        color = dzNavy, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                                        modifier = Modifier.weight(1f),
                                    )
                                    // The second phone is used only when the mobile is null. A
                                    // non-null but empty mobile is shown as it is.
                                    val phone = st.mobilePhone ?: st.phone2
                                    if (phone != null) {
                                        Text("📞 $phone", color = dzTeal, fontSize = 12.sp)
                                    } else Text("📵 tel. ýok", color = dzMuted, fontSize = 11.sp)
                                }
                                if (st.smsSent) {
                                    DzChip(
                                        "✓ SMS ugradyldy",
                                        Color(0xFF166534), Color(0xFFDCFCE7),
                                        modifier = Modifier.padding(start = 12.dp),
                                    )
                                }
                                // The message text is used when it has content; otherwise the
                                // ready SMS text is shown. If both are blank, no bubble is drawn.
                                val displayText = st.smsText.ifBlank { st.readySmsText }
                                if (displayText.isNotBlank()) {
                                    Text(
                                        displayText,
                                        color = dzNavy, fontSize = 11.sp,
                                        modifier = Modifier
                                            .padding(start = 12.dp, top = 2.dp)
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(Color(0xFFF1F5F9))
                                            .padding(8.dp),
                                    )
                                }
                            }
                        }
                    }
                }

                "daily" -> {
                    item(key = "dfilter") {
                        DzFilterChips(
                            listOf("all", "notTaken", "taken"), filter, { filter = it },
                            labelOf = { f ->
                                when (f) {
                                    "all" -> "Ählisi (${daily.takenClasses.size + daily.notTakenClasses.size})"
                                    "notTaken" -> "Alynmadyk (${daily.notTakenClasses.size})"
                                    else -> "Alnan (${daily.takenClasses.size})"
                                }
                            },
                        )
                    }
                    item(key = "daysfilter") {
                        DzFilterChips(
                            DAYS_OPTIONS, daysFilter, { daysFilter = it },
                            labelOf = { d ->
                                when (d) {
                                    "all" -> "Ähli günler"
                                    "1,3,5" -> "1,3,5 (Täk)"
                                    "2,4,6" -> "2,4,6 (Jübüt)"
                                    else -> "1-6 (Her gün)"
                                }
                            },
                        )
                    }
                    // "all" lists the not-taken classes first and then the taken ones. The weekday
                    // filter runs after the status choice. For example, with "2,4,6" selected, a
                    // class with blank `classDays` is treated as "1-6" and dropped.
                    val src = when (filter) {
                        "taken" -> daily.takenClasses
                        "notTaken" -> daily.notTakenClasses
                        else -> daily.notTakenClasses + daily.takenClasses
                    }.filter { daysFilter == "all" || (it.classDays?.takeIf { d -> d.isNotBlank() } ?: "1-6") == daysFilter }
                    // The key adds `isTaken` to `classId`, so under "all" a class id that appears
                    // in both lists still produces distinct lazy-list keys.
                    items(count = src.size, key = { "d${src[it].classId}-${src[it].isTaken}" }) { i ->
                        val cls = src[i]
                        DzCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(cls.className, color = dzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                DzChip(
                                    if (cls.isTaken) "Alnan" else "Alynmadyk",
                                    if (cls.isTaken) Color(0xFF0F766E) else Color(0xFF991B1B),
                                    if (cls.isTaken) Color(0xFFD1FAE5) else Color(0xFFFDECEA),
                                )
                            }
                            Text(cls.teacherName ?: "—", color = dzMuted, fontSize = 12.sp)
                            Text(cls.subjectName ?: "—", color = dzNavy, fontSize = 12.sp)
                            cls.timeTaken?.let { Text("Alnan wagty: $it", color = dzMuted, fontSize = 11.sp) }
                            // A null `classDays` is shown as "1-6", the same default the weekday
                            // filter applies.
                            Text("Günler: ${cls.classDays ?: "1-6"}", color = dzMuted, fontSize = 11.sp)
                        }
                    }
                }

                "classes" -> {
                    item(key = "csearch") {
                        DzSearchField(classSearch, { classSearch = it }, placeholder = "Synp ýa-da mugallym...")
                    }
                    // A blank search keeps every class. Otherwise the class name or the teacher
                    // name must contain the text, and a null teacher counts as empty.
                    val items = data.classes.filter {
                        classSearch.isBlank() ||
                            it.className.contains(classSearch, ignoreCase = true) ||
                            (it.teacherName ?: "").contains(classSearch, ignoreCase = true)
                    }
                    items(count = items.size, key = { "c${items[it].classId}" }) { i ->
                        val cls = items[i]
                        DzCard {
                            Text("${cls.className} · ${cls.subjectName ?: "—"}", color = dzNavy, fontWeight = FontWeight.Bold)
                            Text(cls.teacherName ?: "—", color = dzMuted, fontSize = 12.sp)
                            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The percentage is scaled to 0..1 and clamped. For example, 85.5
                                // becomes 0.855 and 120 becomes 1.0. The bar turns green at 80 or
                                // above and orange below that.
                                LinearProgressIndicator(
                                    progress = { (cls.presentPercentage.toFloat() / 100f).coerceIn(0f, 1f) },
                                    modifier = Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp)),
                                    color = if (cls.presentPercentage >= 80) Color(0xFF16A34A) else dzOrange,
                                    trackColor = Color(0xFFE2E8F0),
                                )
                                Text("  ${DzNum.fmt(cls.presentPercentage)}%", color = dzNavy, fontWeight = FontWeight.Bold)
                            }
                            Text(
                                "Okuwçylar: ${cls.totalStudents} · Ortaça gatnaşyk: ${DzNum.fmt(cls.averageAttendance)}",
                                color = dzMuted, fontSize = 11.sp,
                            )
                        }
                    }
                }

                "consecutive" -> {
                    // The key combines student and class, because the same student can be listed
                    // once for each class they missed.
                    items(
                        count = data.consecutiveAbsences.size,
                        key = { "s${data.consecutiveAbsences[it].studentId}-${data.consecutiveAbsences[it].classId}" },
                    ) { i ->
                        AbsenceCard(
                            dto = data.consecutiveAbsences[i], badge = "",
                            canSms = canSms,
                            onCall = { uriHandler.openUri("tel:$it") },
                            onSms = { selectedAbsence = data.consecutiveAbsences[i] },
                            onHistory = { historyAbsence = data.consecutiveAbsences[i] },
                            onCopy = { clipboard.setText(AnnotatedString(data.consecutiveAbsences[i].readySmsText.orEmpty())) },
                            onOpen = {},
                        )
                    }
                }

                else -> { // three
                    // The bulk button needs both SMS rights and at least one student in the
                    // three-absences list.
                    if (canSms && data.threeAbsencesStudents.isNotEmpty()) {
                        item(key = "bulk") {
                            DzButton(
                                "Ählisine SMS ugrat (${data.threeAbsencesStudents.size})",
                                onClick = { showBulkConfirm = true },
                                icon = Icons.Default.Sms,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    items(
                        count = data.threeAbsencesStudents.size,
                        key = { "t${data.threeAbsencesStudents[it].studentId}-${data.threeAbsencesStudents[it].classId}" },
                    ) { i ->
                        AbsenceCard(
                            dto = data.threeAbsencesStudents[i], badge = "",
                            canSms = canSms,
                            onCall = { uriHandler.openUri("tel:$it") },
                            onSms = { selectedAbsence = data.threeAbsencesStudents[i] },
                            onHistory = { historyAbsence = data.threeAbsencesStudents[i] },
                            onCopy = { clipboard.setText(AnnotatedString(data.threeAbsencesStudents[i].readySmsText.orEmpty())) },
                            onOpen = {},
                        )
                    }
                }
            }
        }
    }

    // The phone, text and sending state are keyed on `current`, so opening the sheet for another
    // student resets them. The phone is the parent's number if it is non-blank, else the student's
    // phone, else empty.
    selectedAbsence?.let { current ->
        var phone by remember(current) {
            mutableStateOf(current.parentPhone?.takeIf { it.isNotBlank() } ?: current.phone ?: "")
        }
        var text by remember(current) { mutableStateOf(current.readySmsText.orEmpty()) }
        var sending by remember(current) { mutableStateOf(false) }
        DzFormSheet(
            title = "SMS ugrat: ${current.studentName}",
            onDismiss = { selectedAbsence = null },
            onConfirm = {
                sending = true
                scope.launch {
                    // On success the sheet closes and only the attendance report reloads. The
                    // absent list keeps its old SMS marks until it is refreshed.
                    repository.sendAbsenceSms(SendAbsenceSmsRequest(current.studentId, current.classId, phone, text))
                        .onSuccess {
                            selectedAbsence = null
                            // Only the range report is refreshed here, which updates the `smsSent`
                            // flags in the consecutive and three-absences cards.
                            report.refresh()
                        }
                        .onFailure { DzMessenger.error(it) }
                    // Runs after either outcome, so the button's loading state clears even when
                    // the send fails and the sheet stays open.
                    sending = false
                }
            },
            confirmText = "Ugrat",
            loading = sending,
            confirmEnabled = phone.isNotBlank() && text.isNotBlank(),
        ) {
            DzInput(phone, { phone = it }, "Telefon", compact = true)
            DzInput(text, { text = it }, "SMS mazmuny", compact = true, singleLine = false, maxLines = 6)
        }
    }

    historyAbsence?.let { current ->
        HistorySheet(repository, current, onDismiss = { historyAbsence = null })
    }

    // The recipient list is rebuilt on each recomposition while the dialog is open. For example,
    // with 5 students, one with no phones and one with blank text, the dialog announces 3
    // messages. The recipient name is the parent's name when it is present, else the student's
    // name.
    if (showBulkConfirm && data != null) {
        // Ene-atanyň telefony bolmasa, okuwçynyň telefony ulanylýar; teksti boş bolanlar goşulmaýar.
        val sms = data.threeAbsencesStudents.mapNotNull { a ->
            val phone = a.parentPhone?.takeIf { it.isNotBlank() }
                ?: a.phone?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            BulkSmsRecipient(
                phone = phone,
                recipientName = a.parentName?.takeIf { it.isNotBlank() } ?: a.studentName,
                message = a.readySmsText.orEmpty(),
                studentId = a.studentId,
            )
        }.filter { it.message.isNotBlank() }
        DzConfirmDialog(
            title = "SMS tassyklaň",
            message = "${sms.size} sany SMS nobata goşular. Dowam etsinmi?",
            confirmText = "Hawa, ugrat",
            onConfirm = {
                showBulkConfirm = false
                scope.launch {
                    repository.sendBulkSms(SendBulkSmsRequest("Absence", null, sms))
                        .onSuccess { report.refresh() }
                        .onFailure { DzMessenger.error(it) }
                }
            },
            onDismiss = { showBulkConfirm = false },
            destructive = false,
        )
    }
}

/**
 * Draws one absent student for the consecutive and three-absences tabs, with an overflow menu of
 * actions, parent and student phones, and the last SMS date. All behaviour is passed in as
 * callbacks, so the card itself calls no repository. Both phone rows pass their own number to
 * `onCall`.
 */
@Composable
internal fun AbsenceCard(
    dto: AbsenceStudentDto,
    badge: String,
    canSms: Boolean,
    onCall: (String) -> Unit,
    onSms: () -> Unit,
    onHistory: () -> Unit,
    onCopy: () -> Unit,
    onOpen: () -> Unit,
) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.studentName, color = dzTeal, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onOpen() })
                Text(listOfNotNull(dto.className, dto.teacherName).joinToString(" · "), color = dzMuted, fontSize = 12.sp)
            }
            // "SMS" is present only with `canSms`, history is always present, and copy appears
            // only when there is ready text. So the menu has one to three entries.
            val rowActions = buildList {
                if (canSms) add(DzAction("SMS ugrat", Icons.Default.Sms, onClick = onSms))
                add(DzAction("Taryhy gör", Icons.Default.History, onClick = onHistory))
                if (!dto.readySmsText.isNullOrBlank()) add(DzAction("Teksti göçür", Icons.Default.ContentCopy, onClick = onCopy))
            }
            DzMoreActionsButton(title = dto.studentName, actions = rowActions)
        }
        // Rendered even when `badge` is empty, which leaves a blank red line.
        Text(badge, color = dzRed, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text("Soňky: ${dto.lastAbsentDate ?: "—"}", color = dzMuted, fontSize = 12.sp)
        HorizontalDivider(Modifier.padding(vertical = 6.dp))
        // Shown only for a non-blank parent phone. The parent's name is added in parentheses when
        // it is non-null.
        dto.parentPhone?.takeIf { it.isNotBlank() }?.let { phone ->
            Text("📞 Ene-ata: $phone ${dto.parentName?.let { "($it)" }.orEmpty()}", color = dzTeal, fontSize = 12.sp, modifier = Modifier.clickable { onCall(phone) })
        }
        dto.phone?.takeIf { it.isNotBlank() }?.let { phone ->
            Text("📞 Talyp: $phone", color = dzTeal, fontSize = 12.sp, modifier = Modifier.clickable { onCall(phone) })
        }
        // Appears when `smsSent` is set. A null `lastSmsDate` leaves only the label.
        if (dto.smsSent) {
            DzChip(
                "SMS ugradyldy ${dto.lastSmsDate ?: ""}",
                Color(0xFF047857), Color(0xFFECFDF5),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

/**
 * Loads the attendance history for one student and class each time `dto` changes, and lists the
 * records in a read-only sheet. Passing `onConfirm` as null leaves the sheet with only a dismiss
 * path.
 */
@Composable
private fun HistorySheet(repository: ReportsRepository, dto: AbsenceStudentDto, onDismiss: () -> Unit) {
    var history by remember { mutableStateOf<StudentAttendanceHistoryDto?>(null) }
    // On failure the error is reported, and `history` stays null, so the sheet keeps showing the
    // loading text.
    LaunchedEffect(dto) {
        repository.getStudentAttendanceHistory(dto.studentId, dto.classId)
            .onSuccess { history = it }
            .onFailure { DzMessenger.error(it) }
    }
    DzFormSheet(
        title = "Gatnaşyk taryhy: ${dto.studentName}",
        onDismiss = onDismiss,
        onConfirm = null,
    ) {
        val h = history
        if (h == null) { Text("Ýüklenýär...", color = dzMuted) }
        else {
            // Null class names are printed as empty text, so the summary can start with the
            // separator.
            Text(
                "${h.className ?: ""} · ${h.totalLessons} sapak · Gatnaşdy ${h.presentCount} · Gatnaşmady ${h.absentCount} (${DzNum.fmt(h.attendancePercentage)}%)",
                color = dzNavy, fontSize = 12.sp,
            )
            h.records.forEach { rec ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Text(rec.date ?: "—", color = dzNavy, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // The server's status text is shown first, with the raw status as the
                    // fallback.
                    Text(
                        rec.statusText ?: rec.status ?: "—",
                        fontSize = 12.sp,
                        color = when {
                            // "Present" in any letter case is green. Any other status is orange
                            // when the record is excused, else red.
                            rec.status.equals("Present", ignoreCase = true) -> Color(0xFF16A34A)
                            rec.isExcused -> dzOrange
                            else -> dzRed
                        },
                    )
                }
                // Notes appear under a record only when they are non-blank.
                rec.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = dzMuted, fontSize = 11.sp) }
            }
        }
    }
}

/**
 * Passes the receiver lazy item scope to `loadingText`, which draws the first-load placeholder for
 * the absent tab.
 */
@Composable
private fun LazyItemScope.LoadingPlaceholder() = ComposableSingletonsAttendancesReportScreenKt.loadingText(this)

/**
 * Passes the receiver lazy item scope to `noAbsenceText`, which is shown when the absent search or
 * day leaves no classes.
 */
@Composable
private fun LazyItemScope.EmptyPlaceholder() = ComposableSingletonsAttendancesReportScreenKt.noAbsenceText(this)
