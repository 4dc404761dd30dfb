/*
 * Holds all state of the Dcoin admin screen in one composable and passes it down to DcoinHeader
 * and DcoinBody. The overview reloads on every refreshKey bump. The financial report or the reason
 * list loads only while its tab is shown. Teachers and students are filtered by the search text
 * before rendering. A single nullable dialog value picks the one form sheet shown under the
 * Scaffold, and each sheet keys its field state on that value. On submit a sheet calls one
 * repository method; on success it clears the dialog and bumps refreshKey, so both effects fetch
 * again, and on failure it reports through DzMessenger.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DsTopBar
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzCriteria
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.theme.DzBg
import com.velsara.app.core.ui.theme.DzBorder
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzMuted2
import com.velsara.app.feature.dcoin.data.DcoinFinancialReport
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher
import com.velsara.app.feature.dcoin.data.DistributionPreview
import com.velsara.app.feature.dcoin.data.TransferPreview
import com.velsara.app.feature.dcoin.data.TransferRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DcoinScreen(repository: DcoinRepository, onBack: () -> Unit) {
    // The scope is tied to this composable, so submit coroutines started from the sheets are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<DcoinOverviewDto?>(null) }
    var financial by remember { mutableStateOf<DcoinFinancialReport?>(null) }
    var reasons by remember { mutableStateOf<List<DcoinReason>>(emptyList()) }
    // Starts true and is only ever set to false, after the first overview attempt, so later
    // reloads never bring the spinner back.
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped after every successful submit and by tapping the error text. Both effects below are
    // keyed on it, so each bump refetches the overview and, on the financial or reasons tab, that
    // tab's data.
    var refreshKey by remember { mutableStateOf(0) }
    // Compared as a plain string in the tab effect, in DcoinHeader and in DcoinBody. A value none
    // of them matches shows only the wallet, rules and tab rows.
    var tab by remember { mutableStateOf("teachers") }
    var search by remember { mutableStateOf("") }
    var reasonFilter by remember { mutableStateOf("all") }
    // Every opener writes this one value and every sheet closes by setting it to null, so at most
    // one sheet is open.
    var dialog by remember { mutableStateOf<DcoinDialog?>(null) }

    LaunchedEffect(refreshKey) {
        // Cleared first so that a retry which succeeds removes the old message. data is not
        // cleared, so after a failure the previous overview stays on screen beside the message.
        error = null
        repository.getOverview().onSuccess { data = it }
            .onFailure { error = it.message ?: "Dcoin maglumatlary ýüklenmedi" }
        // Runs after either outcome, so the spinner in DcoinBody goes away even when the very
        // first load fails.
        isLoading = false
    }

    // Keyed on tab and refreshKey. Switching to financial or reasons fetches once, and each
    // refresh refetches only for the tab being shown; other tabs fetch nothing here. A failure is
    // reported through DzMessenger and leaves the previous report or list in place.
    LaunchedEffect(tab, refreshKey) {
        if (tab == "financial") repository.getFinancialReport().onSuccess { financial = it }.onFailure { DzMessenger.error(it) }
        if (tab == "reasons") repository.getReasons().onSuccess { reasons = it }.onFailure { DzMessenger.error(it) }
    }

    val overview = data
    val canAllocate = overview?.canAllocate == true
    // Case-insensitive. A teacher matches by name or by email, and a null email counts as empty.
    // For example, "ali" keeps a teacher whose email contains "ALI". A blank search keeps
    // everyone. Students below are matched by name only.
    val teachers = overview?.teachers.orEmpty().filter {
        search.isBlank() || it.fullName.contains(search, true) || it.email.orEmpty().contains(search, true)
    }
    val students = overview?.students.orEmpty().filter { search.isBlank() || it.fullName.contains(search, true) }

    Scaffold(
        topBar = { DcoinHeader(overview, tab, canAllocate, onBack) { dialog = it } },
    ) { padding -> DcoinBody(padding, overview, teachers, students, canAllocate, isLoading, error, tab, { tab = it }, search, { search = it }, reasonFilter, { reasonFilter = it }, financial, reasons, { dialog = it }, repository, scope, { refreshKey++ }) }

    // Each branch keys its remembered fields on current, so a new dialog value, even of the same
    // kind for another student, starts with fresh fields instead of the last ones typed.
    when (val current = dialog) {
        null -> Unit
        is DcoinDialog.Allocate -> if (overview != null) {
            // A teacher tapped on the list is preselected. Opened without one, 0 stands for no
            // choice and keeps submit disabled until a radio row is picked.
            var teacherId by remember(current) { mutableStateOf(current.teacher?.id ?: 0) }
            var amount by remember(current) { mutableStateOf(100) }
            var reason by remember(current) { mutableStateOf("") }
            var saving by remember(current) { mutableStateOf(false) }
            DzFormSheet(
                "Mugallyma Dcoin bermek",
                { dialog = null },
                onSubmit = {
                    scope.launch {
                        // saving is raised inside the coroutine and lowered after either result,
                        // so the sheet shows loading only while the request runs.
                        saving = true
                        // On success the sheet closes and the refreshKey bump reloads the
                        // overview, so the new balances appear.
                        repository.allocate(teacherId, amount.toDouble(), reason)
                            .onSuccess { dialog = null; refreshKey++ }
                            .onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
                loading = saving,
                enabled = teacherId > 0 && amount > 0 && reason.isNotBlank(),
            ) {
                overview.teachers.forEach { teacher ->
                    Row(Modifier.fillMaxWidth().clickable { teacherId = teacher.id }) {
                        RadioButton(selected = teacherId == teacher.id, onClick = { teacherId = teacher.id })
                        Text(teacher.fullName)
                    }
                }
                // Input that does not parse becomes 0. Clearing the field therefore shows "0", and
                // amount > 0 then disables submit.
                OutlinedTextField(value = amount.toString(), onValueChange = { amount = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar") })
                OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Sebäp") })
            }
        }
        is DcoinDialog.Replenish -> {
            val student = current.student
            // Prefills the deficit in whole coins, so 18.4 becomes 18. With no deficit the amount
            // falls back to 30.
            var amount by remember(current) { mutableStateOf(if (student.depositDeficit > 0.0) student.depositDeficit.toInt() else 30) }
            var saving by remember(current) { mutableStateOf(false) }
            DzFormSheet(
                "Depozit doldurmak: " + student.fullName,
                { dialog = null },
                onSubmit = {
                    scope.launch {
                        saving = true
                        repository.replenishDeposit(student.id, amount.toDouble())
                            .onSuccess { dialog = null; refreshKey++ }
                            .onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
                loading = saving,
                enabled = amount > 0,
            ) {
                Text("${student.fullName}: ${student.balance} DC")
                OutlinedTextField(value = amount.toString(), onValueChange = { amount = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar") })
            }
        }
        is DcoinDialog.Revoke -> {
            val student = current.student
            // Upper bound for the amount. A balance of 7.9 allows 1..7, and a balance below 1
            // still gives 1, so the range never ends below its start.
            val maxAmount = student.balance.toInt().coerceAtLeast(1)
            // Starts at 5, or at the maximum when that is smaller; a balance of 3 starts at 3.
            var amount by remember(current) { mutableStateOf(minOf(5, maxAmount)) }
            var reason by remember(current) { mutableStateOf("") }
            var revokeReasons by remember(current) { mutableStateOf<List<DcoinReason>>(emptyList()) }
            var saving by remember(current) { mutableStateOf(false) }
            // Loads reasons once per Revoke dialog and keeps only those of type "revoke". On
            // failure the list stays empty and the text field is the only way to give a reason.
            LaunchedEffect(current) {
                repository.getReasons().onSuccess { list -> revokeReasons = list.filter { it.actionType == "revoke" } }
            }
            DzFormSheet(
                "Dcoin yzyna almak: " + student.fullName,
                { dialog = null },
                "Yzyna al",
                {
                    scope.launch {
                        saving = true
                        repository.revoke(student.id, amount.toDouble(), reason)
                            .onSuccess { dialog = null; refreshKey++ }
                            .onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
                saving,
                reason.isNotBlank() && amount in 1..maxAmount,
                true,
            ) {
                revokeReasons.forEach { item ->
                    Row(Modifier.fillMaxWidth().clickable { reason = item.title.orEmpty() }) {
                        RadioButton(selected = reason == item.title, onClick = { reason = item.title.orEmpty() })
                        Text(item.title.orEmpty())
                    }
                }
                OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Sebäp") })
                OutlinedTextField(value = amount.toString(), onValueChange = { amount = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar (1–$maxAmount)") })
            }
        }
        // BulkDeposit and Distribute are single objects, so their fields use plain remember and
        // are dropped when this branch leaves composition.
        DcoinDialog.BulkDeposit -> {
            var amount by remember { mutableStateOf(30) }
            var confirm by remember { mutableStateOf(false) }
            // Submitting only raises confirm. The deposit itself is sent from the confirmation
            // dialog below.
            DzFormSheet("30 DC Başlangyç Depozit", { dialog = null }, "Paýla", { confirm = true }, enabled = amount > 0) {
                OutlinedTextField(value = amount.toString(), onValueChange = { amount = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar") })
            }
            if (confirm) {
                DzConfirmDialog(
                    "Duýduryş",
                    "Ähli okuwçylara " + amount + " DC depozit paýlansynmy?",
                    "Hawa",
                    onConfirm = {
                        scope.launch {
                            // confirm is cleared before the request starts, so the confirmation
                            // disappears while the sheet stays open until the call succeeds.
                            confirm = false
                            repository.bulkDeposit(amount.toDouble())
                                .onSuccess { dialog = null; refreshKey++ }
                                .onFailure { DzMessenger.error(it) }
                        }
                    },
                    onDismiss = { confirm = false },
                    destructive = false,
                )
            }
        }
        DcoinDialog.Distribute -> {
            var perStudent by remember { mutableStateOf(10) }
            var note by remember { mutableStateOf("Başlangyç mugallymlar gaznasy") }
            var preview by remember { mutableStateOf<DistributionPreview?>(null) }
            var saving by remember { mutableStateOf(false) }
            // Debounced preview of the distribution
            LaunchedEffect(perStudent) {
                // Each change of perStudent cancels the running effect, including its delay, and
                // clears the old preview. Only a value left unchanged for 300 ms reaches the
                // repository, so typing 1 and then 15 quickly fetches for 15 alone.
                preview = null
                // A zero or negative amount shows no preview at all.
                if (perStudent <= 0) return@LaunchedEffect
                delay(300)
                repository.distributionPreview(perStudent.toDouble()).onSuccess { preview = it }
            }
            DzFormSheet(
                "Mugallymlara paýlamak",
                { dialog = null },
                "Paýla",
                {
                    scope.launch {
                        saving = true
                        repository.distribute(perStudent.toDouble(), note)
                            .onSuccess { dialog = null; refreshKey++ }
                            .onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
                saving,
                perStudent > 0,
            ) {
                OutlinedTextField(value = perStudent.toString(), onValueChange = { perStudent = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar") })
                OutlinedTextField(value = note, onValueChange = { note = it }, label = { Text("Bellik") })
                // The preview is shown as its toString text. A failed preview call leaves it null,
                // and nothing is shown.
                preview?.let { Text(it.toString()) }
            }
        }
        is DcoinDialog.Transfer -> if (overview != null) {
            // Only students with a positive spendable balance can send.
            val senders = overview.students.filter { it.spendableBalance > 0.0 }
            // The tapped student becomes the sender if they have spendable coins. Otherwise the
            // first possible sender is used, or 0 when there is none.
            var sender by remember(current) { mutableStateOf(current.student?.takeIf { it.spendableBalance > 0.0 }?.id ?: senders.firstOrNull()?.id ?: 0) }
            // The tapped student becomes the recipient only when they have a deposit deficit.
            // Otherwise the second student of the overview list is used, or 0 when there are fewer
            // than two.
            var recipient by remember(current) { mutableStateOf(current.student?.takeIf { it.depositDeficit > 0.0 }?.id ?: overview.students.getOrNull(1)?.id ?: 0) }
            var amount by remember(current) { mutableStateOf(10) }
            var note by remember(current) { mutableStateOf("Okuwçylar arasynda sowgat") }
            var preview by remember(current) { mutableStateOf<TransferPreview?>(null) }
            var saving by remember(current) { mutableStateOf(false) }
            // Debounced preview of the transfer
            LaunchedEffect(sender, recipient, amount) {
                preview = null
                // Same rule as the submit button: no preview for a missing party, for a transfer
                // to oneself or for a non-positive amount.
                if (sender <= 0 || recipient <= 0 || sender == recipient || amount <= 0) return@LaunchedEffect
                delay(300)
                repository.transferPreview(TransferRequest(sender, recipient, amount)).onSuccess { preview = it }
            }
            DzFormSheet(
                "P2P Dcoin geçirimi",
                { dialog = null },
                onSubmit = {
                    scope.launch {
                        saving = true
                        repository.transfer(TransferRequest(sender, recipient, amount, note))
                            .onSuccess { dialog = null; refreshKey++ }
                            .onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
                loading = saving,
                enabled = sender > 0 && recipient > 0 && sender != recipient && amount > 0,
            ) {
                // Senders come from the filtered list, while recipients below include every
                // student, the chosen sender too. Picking the same student in both lists disables
                // submit.
                senders.forEach { student ->
                    Row(Modifier.fillMaxWidth().clickable { sender = student.id }) {
                        RadioButton(selected = sender == student.id, onClick = { sender = student.id })
                        Text(student.fullName)
                    }
                }
                overview.students.forEach { student ->
                    Row(Modifier.fillMaxWidth().clickable { recipient = student.id }) {
                        RadioButton(selected = recipient == student.id, onClick = { recipient = student.id })
                        Text(student.fullName)
                    }
                }
                OutlinedTextField(value = amount.toString(), onValueChange = { amount = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar") })
                OutlinedTextField(value = note, onValueChange = { note = it }, label = { Text("Bellik") })
                preview?.let { Text(it.toString()) }
            }
        }
        is DcoinDialog.Reason -> {
            // A null reason opens the sheet for a new reason; otherwise its fields are edited.
            val reason = current.reason
            var title by remember(current) { mutableStateOf(reason?.title ?: "") }
            var titleRu by remember(current) { mutableStateOf(reason?.titleRu ?: "") }
            var actionType by remember(current) { mutableStateOf(reason?.actionType ?: "award") }
            // Defaults for a new reason are "award", 5, sort order 0 and active. An existing
            // amount is truncated, so 7.5 shows as 7.
            var defaultAmount by remember(current) { mutableStateOf(if (reason != null) reason.defaultAmount.toInt() else 5) }
            var sortOrder by remember(current) { mutableStateOf(if (reason != null) reason.sortOrder else 0) }
            var isActive by remember(current) { mutableStateOf(if (reason != null) reason.isActive else true) }
            var saving by remember(current) { mutableStateOf(false) }
            DzFormSheet(
                if (reason == null) "Täze sebäp" else "Sebäbi üýtgetmek",
                { dialog = null },
                onSubmit = {
                    scope.launch {
                        saving = true
                        // Passes the edited reason's id, or null when creating. The amount goes
                        // back as a Double of the whole number entered.
                        repository.saveReason(reason?.id, title, titleRu, actionType, defaultAmount.toDouble(), sortOrder, isActive)
                            .onSuccess { dialog = null; refreshKey++ }
                            .onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
                loading = saving,
                enabled = title.isNotBlank(),
            ) {
                OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Ady") })
                OutlinedTextField(value = titleRu, onValueChange = { titleRu = it }, label = { Text("Ady (RU)") })
                // The two action types offered are the same strings the revoke sheet filters on,
                // so a reason saved as "revoke" appears there.
                listOf("award", "revoke").forEach { type ->
                    Row(Modifier.fillMaxWidth().clickable { actionType = type }) {
                        RadioButton(selected = actionType == type, onClick = { actionType = type })
                        Text(type)
                    }
                }
                OutlinedTextField(value = defaultAmount.toString(), onValueChange = { defaultAmount = it.toIntOrNull() ?: 0 }, label = { Text("Mukdar") })
                OutlinedTextField(value = sortOrder.toString(), onValueChange = { sortOrder = it.toIntOrNull() ?: 0 }, label = { Text("Tertip") })
                Switch(checked = isActive, onCheckedChange = { isActive = it })
            }
        }
    }
}

/**
 * Top bar with a branch subtitle. For users who can allocate, it shows an add button on the
 * teachers tab that opens the distribution sheet through onDialog.
 */
@Composable
private fun DcoinHeader(data: DcoinOverviewDto?, tab: String, canAllocate: Boolean, onBack: () -> Unit, onDialog: (DcoinDialog) -> Unit) {
    DsTopBar(
        title = "Dcoin dolandyrylyşy",
        subtitle = if (data?.isAdmin == true) data.admin?.branchName?.let { "Filial: $it" } ?: "Filial: -" else "Öz filialyňyz",
        onBack = onBack,
        scrolled = true,
        actions = {
            if (canAllocate && tab == "teachers") {
                IconButton(
                    onClick = { onDialog(DcoinDialog.Distribute) },
                    modifier = Modifier.size(36.dp).clip(CircleShape).background(DzBg).border(1.dp, DzBorder, CircleShape),
                ) { Icon(Icons.Filled.Add, null, tint = DzMuted) }
            }
        },
    )
}

/**
 * Builds the scrolling body: the status rows, wallet, rules and tab row always, then the section
 * for the current tab. It only reads state and sends every change back through the callbacks.
 */
@Composable
private fun DcoinBody(
    padding: PaddingValues,
    data: DcoinOverviewDto?,
    teachers: List<DcoinTeacher>,
    students: List<DcoinStudent>,
    canAllocate: Boolean,
    isLoading: Boolean,
    error: String?,
    tab: String,
    onTab: (String) -> Unit,
    search: String,
    onSearch: (String) -> Unit,
    reasonFilter: String,
    onReasonFilter: (String) -> Unit,
    financial: DcoinFinancialReport?,
    reasons: List<DcoinReason>,
    onDialog: (DcoinDialog?) -> Unit,
    repository: DcoinRepository,
    scope: CoroutineScope,
    onRefresh: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.padding(padding).fillMaxSize().background(DzBg),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The spinner shows only before any overview exists, so a reload with data already on
        // screen shows none.
        if (isLoading && data == null) item { CircularProgressIndicator() }
        // The error text also serves as retry: tapping it calls onRefresh, which bumps refreshKey.
        error?.let { message -> item { Text(message, modifier = Modifier.clickable(onClick = onRefresh)) } }
        item { DcoinWallet(data) }
        item { DcoinRules(data) }
        item { DcoinTabs(data, tab, onTab) }
        when (tab) {
            "teachers" -> {
                item { DzCriteria(label = "Mugallymlary gözleg", value = search, placeholder = "Ady ýa-da email…", onValueChange = onSearch, trailing = { if (search.isNotBlank()) IconButton({ onSearch("") }) { Icon(Icons.Filled.Close, null, tint = DzMuted2) } }) }
                // Rows are keyed by teacher id, so they keep their identity as the search narrows
                // the list. A card tap opens Allocate for that teacher only when canAllocate is
                // true; otherwise the tap does nothing.
                if (teachers.isEmpty()) item { DzEmptyState(Icons.Filled.Person, "Mugallym tapylmady", "Gözleg sözüň üýtgediň.") } else items(teachers, key = { it.id }) { DcoinTeacherCard(it) { if (canAllocate) onDialog(DcoinDialog.Allocate(it)) } }
            }
            "students" -> {
                item { DzCriteria(label = "Okuwçylary gözleg", value = search, placeholder = "Ady ýaly…", onValueChange = onSearch) }
                // A student tap opens the transfer sheet with that student. Whether they become
                // sender or recipient is decided by the defaults in the Transfer branch.
                if (students.isEmpty()) item { DzEmptyState(Icons.Filled.Person, "Okuwçy tapylmady", "Bu filialda okuwçy ýok.") } else items(students, key = { it.id }) { DcoinStudentCard(it) { onDialog(DcoinDialog.Transfer(it)) } }
            }
            "financial" -> { if (data?.isAdmin == true) item { DcoinFinancialCard(financial, repository, scope, onRefresh) } }
            "history" -> { data?.history?.takeIf { it.isNotEmpty() }?.forEach { item { DcoinHistoryCard(it, data.isAdmin) } } ?: item { DzEmptyState(Icons.Filled.History, "Taryh ýok", "Entäk hereket ýok.") } }
            "reasons" -> { if (data?.isAdmin == true) { item { DcoinReasonsCard(reasons, reasonFilter, onReasonFilter, onDialog) }; item { DcoinRevocationsCard(onDialog) } } }
        }
    }
}
