/*
 * Four Compose form sheets for a class: adding a student with a date range, assigning the class's
 * teacher roles, awarding or revoking Dcoin for one student, and moving a student to another
 * class. Each sheet keeps its form values in remembered state and loads what it needs through
 * ClassesRepository from a LaunchedEffect. On confirm, each one sets saving, launches a coroutine
 * in its remembered scope that calls the repository, and shows a DzMessenger message. It calls
 * onDone only on success and clears saving after either outcome. onDismiss goes straight to
 * DzFormSheet.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.theme.dzBorderLight
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTealContainer
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.AssignTeachersRequest
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.DcoinActionRequest
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.DcoinReason
import com.velsara.app.feature.classes.data.IdName
import com.velsara.app.feature.classes.data.StageFilterOption
import com.velsara.app.feature.classes.data.StudentSearchItem

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Searches students, lets the user pick one and a start and end date, and adds that student to
 * classId. startDate and endDate only seed the two pickers, and null becomes an empty string that
 * keeps confirm disabled until a date is picked. Picking a student also runs a stop-list check
 * whose result appears as an error alert.
 */
@Composable
fun AddStudentSheet(
    classId: Int,
    repository: ClassesRepository,
    startDate: String?,
    endDate: String?,
    onDismiss: () -> Unit,
    onDone: () -> Unit
) {
    // Coroutines launched here are tied to the composition, so a save still running is cancelled
    // if the sheet leaves the composition.
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(listOf<StudentSearchItem>()) }
    var searching by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<StudentSearchItem?>(null) }
    var from by remember { mutableStateOf(startDate.orEmpty()) }
    var to by remember { mutableStateOf(endDate.orEmpty()) }
    var saving by remember { mutableStateOf(false) }
    var stopListMessage by remember { mutableStateOf("") }
    // Keyed on the selected id, so choosing another student cancels a check still in flight for
    // the previous one and starts a new one. Choosing the same student again does not recheck.
    LaunchedEffect(selected?.id) {
        val s = selected
        if (s == null) {
            stopListMessage = ""
            return@LaunchedEffect
        }
        // An empty list clears the message, which hides the alert. A non-empty list is merged into
        // one text by StopList.message.
        val messages = repository.checkStopList(s.id)
        stopListMessage = if (messages.isNotEmpty()) StopList.message(messages) else ""
    }

    // Keyed on query, so every keystroke restarts the effect and cancels the pending delay. The
    // search therefore runs only after typing pauses for 350 ms. A blank query clears the results
    // without calling the repository.
    LaunchedEffect(query) {
        if (query.isBlank()) {
            results = emptyList()
            searching = false
            return@LaunchedEffect
        }
        // Debounce typing before hitting the search endpoint
        delay(350)
        searching = true
        // Only a successful search replaces results. On failure the previous list stays on screen.
        repository.searchStudents(query).onSuccess { results = it }
        searching = false
    }

    // The early return covers a confirm with no selection, although confirmEnabled below already
    // requires a student and both dates.
    DzFormSheet(
        "Täze talyp goşmak",
        onDismiss,
        onConfirm = {
            val s = selected ?: return@DzFormSheet
            saving = true
            scope.launch {
                // from and to are sent exactly as the pickers hold them. onDone runs only when the
                // add succeeds, and saving is reset after either outcome so the user can retry.
                repository.addStudentToClass(classId, s.id, from, to).onSuccess {
                    DzMessenger.show("Talyp goşuldy")
                    onDone()
                }.onFailure { DzMessenger.error(it) }
                saving = false
            }
        },
        saving = saving,
        confirmEnabled = selected != null && from.isNotBlank() && to.isNotBlank()
    ) {
        selected?.let { s ->
            DzAlert("${s.label}  ${s.phone.orEmpty()}", AlertType.SUCCESS, title = "Saýlanan talyp")
        }
        // A blank message hides the stop-list alert, which is the case before any student is
        // picked and when the check returned nothing.
        if (stopListMessage.isNotBlank()) {
            DzAlert(stopListMessage, AlertType.ERROR, title = "Üns beriň: Stop list")
        }
        DzSearchField(query, { query = it }, placeholder = "Talybyň ady, familiýasy ýa-da telefony...")
        if (searching) Text("Gözlenýär...", color = dzMuted, fontSize = 12.sp)
        // At most 15 rows are drawn. The highlight compares ids rather than objects, so after a
        // new search the same student stays highlighted if they appear again.
        results.take(15).forEach { s ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (selected?.id == s.id) dzTealContainer else androidx.compose.ui.graphics.Color.Transparent)
                    .clickable { selected = s }
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(s.label, modifier = Modifier.weight(1f), color = dzNavy, fontSize = 14.sp)
                Text(s.phone.orEmpty(), color = dzMuted, fontSize = 12.sp)
            }
        }
        // Both dates are clearable, and clearing either one makes the isNotBlank check fail, which
        // disables confirm again.
        DzDatePicker(
            label = "Başlanýan senesi",
            value = from,
            onChange = { from = it },
            required = true,
            clearable = true
        )
        DzDatePicker(
            label = "Gutarýan senesi",
            value = to,
            onChange = { to = it },
            required = true,
            clearable = true
        )
    }
}

/**
 * Loads the class's current teacher assignments and lets the user set main, second main and
 * supporting teachers, plus an optional substitute with its own date range. All of them are saved
 * in one request. A role id of 0 means no teacher in that role.
 */
@Composable
fun TeachersSheet(
    classId: Int,
    repository: ClassesRepository,
    onDismiss: () -> Unit,
    onDone: () -> Unit
) {
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var teachers by remember { mutableStateOf(listOf<IdName>()) }
    // 0 is the unassigned value. The onClear handlers write it, and the save treats ids of 0 or
    // less as empty.
    var mainId by remember { mutableStateOf(0) }
    var secondMainId by remember { mutableStateOf(0) }
    var supportId by remember { mutableStateOf(0) }
    var subId by remember { mutableStateOf(0) }
    var subStart by remember { mutableStateOf("") }
    var subEnd by remember { mutableStateOf("") }
    // Becomes true only after a successful fetch and gates confirm, so the form cannot be saved
    // when the current assignments never loaded.
    var loaded by remember { mutableStateOf(false) }

    // Keyed on classId, so the assignments reload if the sheet is reused for another class.
    LaunchedEffect(classId) {
        repository.getClassTeachers(classId).onSuccess { dto ->
            loaded = true
            teachers = dto.teachers
            mainId = dto.mainTeacherId
            secondMainId = dto.secondMainTeacherId
            supportId = dto.supportingTeacherId
            subId = dto.substituteTeacherId
            subStart = dto.substituteStartDate.orEmpty()
            subEnd = dto.substituteEndDate.orEmpty()
        }.onFailure { DzMessenger.error(it) }
        // Cleared on failure too, so the form still opens, with every role at 0 and saving off.
        loading = false
    }

    DzFormSheet(
        "Mugallymlary bellemek",
        onDismiss,
        onConfirm = {
            // The same teacher may not hold more than one of the assigned roles
            val ids = listOf(mainId, secondMainId, supportId).filter { it > 0 }
            if (ids.size != ids.toSet().size) {
                // Example: main 5, second main 5 and support 0 give ids [5, 5], whose set is {5},
                // so the sizes differ and saving is refused before the request starts. Zeros are
                // filtered out first so several empty roles never count as a clash. The substitute
                // is not part of this check.
                DzMessenger.show("Bir mugallym synpa diňe bir gezek bellenip bilner!")
                return@DzFormSheet
            }
            saving = true
            scope.launch {
                // The arguments are positional in the order main, supporting, second main, so keep
                // them in step with AssignTeachersRequest. The substitute id and dates go as null
                // when they are 0 or blank.
                repository.saveClassTeachers(
                    classId,
                    AssignTeachersRequest(
                        mainId,
                        supportId,
                        secondMainId,
                        subId.takeIf { it > 0 },
                        subStart.ifBlank { null },
                        subEnd.ifBlank { null },
                    ),
                ).onSuccess {
                    DzMessenger.show("Mugallymlar bellendi!")
                    onDone()
                }.onFailure { DzMessenger.error(it) }
                saving = false
            }
        },
        saving = saving,
        confirmEnabled = loaded
    ) {
        // Until the fetch finishes, successfully or not, a loading box stands in for the selects.
        if (!loading) {
            // `&&` binds tighter than `||`, so this list drops teachers who hold the supporting or
            // second main role but always keeps an entry with id 0. Example: with supportId 7,
            // teacher 7 is missing here. This role's own current pick stays listed.
            val mainSel = teachers.filter { it.id != supportId && it.id != secondMainId || it.id == 0 }
            DzSelect(
                "Esasy mugallym",
                mainSel,
                teachers.firstOrNull { it.id == mainId },
                { mainId = it.id },
                { it.name },
                placeholder = "Mugallym saýlaň",
                onClear = { mainId = 0 }
            )
            // Same rule as above: teachers in the main or supporting role are left out of the
            // second-main list.
            val scdSel = teachers.filter { it.id != mainId && it.id != supportId || it.id == 0 }
            DzSelect(
                "2-nji esasy mugallym",
                scdSel,
                teachers.firstOrNull { it.id == secondMainId },
                { secondMainId = it.id },
                { it.name },
                placeholder = "Ikinji esasy mugallym (hökmany däl)",
                onClear = { secondMainId = 0 }
            )
            // Same rule: teachers in either main role are left out of the supporting list.
            val supSel = teachers.filter { it.id != mainId && it.id != secondMainId || it.id == 0 }
            DzSelect(
                "Kömekçi mugallym",
                supSel,
                teachers.firstOrNull { it.id == supportId },
                { supportId = it.id },
                { it.name },
                placeholder = "Kömekçi mugallym saýlaň",
                onClear = { supportId = 0 }
            )
            Spacer(Modifier.fillMaxWidth().height(4.dp).background(dzBorderLight))
            Text("ZAMENA MUGALLYM (WAGTLAÝYN)", color = dzMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // The substitute list is not filtered, so any teacher, including one already holding a
            // role, can be chosen.
            DzSelect(
                "Zamena mugallym",
                teachers,
                teachers.firstOrNull { it.id == subId },
                { subId = it.id },
                { it.name },
                placeholder = "Zamena mugallym saýlaň",
                onClear = { subId = 0 }
            )
            // The date pickers and the warning show only while a substitute is chosen.
            if (subId > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    DzDatePicker("Başlaýan güni", subStart, { subStart = it }, Modifier.weight(1f), clearable = true)
                    DzDatePicker("Gutarýan güni", subEnd, { subEnd = it }, Modifier.weight(1f), clearable = true)
                }
                DzAlert(
                    "⚠️ Bellenen senede diňe zamena mugallym gatnaşyk alyp biler, esasy mugallymlar petiklenýär.",
                    AlertType.WARNING
                )
            }
        } else {
            DzLoadingBox(Modifier.height(120.dp))
        }
    }
}

/**
 * Awards Dcoin to, or revokes it from, one student of the class. The amount and reason can be
 * filled from server-defined reasons that match the chosen action. The student's name and current
 * balance are shown read-only at the top.
 */
@Composable
fun DcoinSheet(
    classId: Int,
    student: ClassStudentItem,
    repository: ClassesRepository,
    onDismiss: () -> Unit,
    onDone: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Holds "award" or "revoke". The same strings are compared with DcoinReason.actionType and
    // sent as the request's action.
    var action by remember { mutableStateOf("award") }
    var amount by remember { mutableStateOf(10) }
    var reason by remember { mutableStateOf("") }
    var dcoinReasons by remember { mutableStateOf(listOf<DcoinReason>()) }
    var saving by remember { mutableStateOf(false) }

    // Runs once. When reasons load, it fills the form from the first award reason. The amount is
    // the integer part of defaultAmount: 12.7 gives 12, while 0.4 gives 0 and falls back to 10
    // while the action is award.
    LaunchedEffect(Unit) {
        repository.getDcoinReasons().onSuccess { list ->
            dcoinReasons = list
            list.firstOrNull { it.actionType == "award" }?.let { preset ->
                amount = preset.defaultAmount.toInt().takeIf { it > 0 } ?: (if (action == "revoke") 5 else 10)
                reason = preset.title
            }
        }
    }

    // Recomputed on every recomposition, so the chips follow the action as soon as it changes.
    val isRevoke = action == "revoke"
    val filteredReasons = dcoinReasons.filter { it.actionType == action }

    DzFormSheet(
        if (isRevoke) "Dcoin yzyna almak" else "Dcoin sylaglamak",
        onDismiss,
        confirmText = if (isRevoke) "Yzyna al" else "Sylagla",
        onConfirm = {
            saving = true
            scope.launch {
                // The server's message is shown when it is non-blank, otherwise a fixed success
                // text. The amount goes as a Double.
                repository.dcoinAction(classId, student.studentId, DcoinActionRequest(action, amount.toDouble(), reason)).onSuccess { msg ->
                    DzMessenger.show(msg.ifBlank { "Amal üstünlikli ýerine ýetirildi" })
                    onDone()
                }.onFailure { DzMessenger.error(it) }
                saving = false
            }
        },
        saving = saving,
        danger = isRevoke
    ) {
        Text("Talyp: ${student.displayName}", color = dzNavy, fontWeight = FontWeight.SemiBold)
        Text("Häzirki balans: ${DzNum.fmt(student.dcoinBalance)} DC", color = dzNavy)
        DzFilterChips(
            listOf("award", "revoke"),
            action,
            {
                // Switching the action replaces both amount and reason, either from the first
                // reason of the new type or with 5 for revoke and 10 for award and an empty
                // reason. Text the user typed is lost.
                action = it
                val preset = dcoinReasons.firstOrNull { r -> r.actionType == it }
                if (preset != null) {
                    amount = preset.defaultAmount.toInt().takeIf { a -> a > 0 }
                        ?: (if (it == "revoke") 5 else 10)
                    reason = preset.title
                } else {
                    amount = if (it == "revoke") 5 else 10
                    reason = ""
                }
            },
            { if (it == "award") "Sylaglamak (Award)" else "Yzyna almak (Revoke)" }
        )
        // With no reasons for the current action, the heading and the chips are both hidden.
        if (filteredReasons.isNotEmpty()) {
            Text(
                if (isRevoke) "Taýýn etmişler sanawy:" else "Taýýn üstünlikler sanawy:",
                color = dzMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            DzFlowRow {
                filteredReasons.forEach { r ->
                    val sign = if (isRevoke) "-" else "+"
                    DzChip(
                        "${r.title} ($sign${DzNum.fmt(r.defaultAmount)} DC)",
                        if (isRevoke) androidx.compose.ui.graphics.Color(0xFFC45656) else androidx.compose.ui.graphics.Color(0xFF529B2E),
                        if (isRevoke) androidx.compose.ui.graphics.Color(0xFFFEF0F0) else androidx.compose.ui.graphics.Color(0xFFF0F9EB),
                        Modifier.clickable {
                            // Same truncation and fallback as the initial preset: a reason worth
                            // 0.5 sets the amount to 10 for award and 5 for revoke.
                            amount = r.defaultAmount.toInt().takeIf { it > 0 } ?: (if (action == "revoke") 5 else 10)
                            reason = r.title
                        }
                    )
                }
            }
        }
        // Typing here changes only the amount. The reason text is kept.
        DzNumberInput(
            "Dcoin möçberi",
            amount,
            { amount = it },
            min = 1,
            max = 1000,
            required = true
        )
        DzInput(
            reason,
            { reason = it },
            "Düşündiriş / Sebäp",
            placeholder = "Mysal üçin: Synagda ýokary baha üçin"
        )
    }
}

/**
 * Moves one student to another class. It first loads the list of stages with a default stage and
 * that stage's classes. Choosing another stage reloads only the class list.
 */
@Composable
fun SwitchClassSheet(
    student: ClassStudentItem,
    currentClassName: String,
    repository: ClassesRepository,
    onDismiss: () -> Unit,
    onDone: () -> Unit
) {
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var stages by remember { mutableStateOf(listOf<StageFilterOption>()) }
    var classes by remember { mutableStateOf(listOf<IdName>()) }
    var stageId by remember { mutableStateOf<Int?>(null) }
    var newClassId by remember { mutableStateOf<Int?>(null) }
    // Holds the fetch in progress so that choosing a new stage can cancel it before starting the
    // next one.
    var loadJob by remember { mutableStateOf<Job?>(null) }

    // A null stage loads the stage list together with the classes of the default stage
    fun load(stage: Int?) {
        // Cancelling first means a slower reply for an earlier stage that is still suspended
        // cannot overwrite the classes of the stage chosen later.
        loadJob?.cancel()
        loading = true
        loadJob = scope.launch {
            repository.getSwitchOptions(student.classStudentsId, stage).onSuccess { dto ->
                if (stage == null) {
                    stages = dto.stages
                    stageId = dto.selectedStageId
                }
                classes = dto.classes
                // The chosen class is cleared on every successful load so that a class from
                // another stage is never kept, which also disables confirm until a new pick.
                newClassId = null
            }.onFailure { DzMessenger.show(it.message ?: "Maglumatlar ýüklenmedi") }
            loading = false
        }
    }

    // The first load passes null so the reply includes the stages and the preselected stage.
    LaunchedEffect(Unit) { load(null) }

    DzFormSheet(
        "Talybyň synpyny çalyşmak",
        onDismiss,
        "Synpy çalyş",
        onConfirm = {
            val nid = newClassId ?: return@DzFormSheet
            saving = true
            scope.launch {
                repository.switchStudent(student.classStudentsId, nid).onSuccess {
                    DzMessenger.show("Talyp täze synpa geçirildi")
                    onDone()
                }.onFailure { DzMessenger.error(it) }
                saving = false
            }
        },
        saving = saving,
        confirmEnabled = newClassId != null
    ) {
        // Read-only display that shows name and falls back to fullName when name is blank.
        DzInput(
            if (student.name.isNotBlank()) student.name else student.fullName,
            {},
            "Talyp",
            enabled = false
        )
        DzInput(currentClassName, {}, "Häzirki synpy", enabled = false)
        // Picking a stage stores its id at once and reloads that stage's classes.
        DzSelect(
            "Tapgyr (Stage)",
            stages,
            stages.firstOrNull { it.id == stageId },
            {
                stageId = it.id
                load(it.id)
            },
            { "${it.name}${if (it.isCurrent) " (Häzirki)" else ""}" },
            required = true
        )
        // While a load runs, the class select is replaced by a loading text, so a class cannot be
        // picked from a list that is about to change.
        if (!loading) {
            DzSelect(
                "Geçirilmeli täze synp",
                classes,
                classes.firstOrNull { it.id == newClassId },
                { newClassId = it.id },
                { it.name },
                placeholder = "Täze synpy saýlaň",
                required = true
            )
        } else {
            Text("Ýüklenýär...", color = dzMuted, fontSize = 12.sp)
        }
    }
}
