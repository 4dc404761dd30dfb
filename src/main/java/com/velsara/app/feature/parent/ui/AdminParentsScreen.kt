/*
 * Lets staff manage parent accounts in a Compose screen: a paged, searchable list, plus sheets to
 * create or update an account by phone, reset a password, link or unlink children, and send
 * password SMS by class or stage. AdminParentsScreen owns the list, the paging counters and a
 * reloadKey counter. Its LaunchedEffect reloads page 1 whenever the search text or reloadKey
 * changes. The sheets and the unlink dialog open when their target or flag state becomes non-null
 * or true, and they bump reloadKey after a change so the list is fetched again. The sheets pass
 * MutableState holders to suspend helpers, which write the result, the error and the saving flag
 * back into them.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.BulkParentPasswordSmsResponseDto
import com.velsara.app.feature.parent.data.CreateOrUpdateParentResponseDto
import com.velsara.app.feature.parent.data.ParentClassOptionDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentStageOptionDto
import com.velsara.app.feature.parent.data.ParentStudentSearchOptionDto
import com.velsara.app.feature.parent.data.ResetParentPasswordResponseDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Calls the parent's phone line. */
internal fun UriHandler.openParentLineLink(phone: String) = openUri("tel:$phone")

/**
 * The parent accounts kept by staff: paged list with search, create or update by phone, reset a
 * password, switch an account on or off, link and unlink children, and password SMS by class or stage.
 */
@Composable
fun AdminParentsScreen(repository: ParentPortalRepository, canManage: Boolean, onBack: () -> Unit) {
    // Runs the "more" page requests and the unlink call. This scope is tied to the screen's
    // composition, so its jobs are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Snapshot list, so clear, addAll and appends recompose the LazyColumn. Item ids are used as
    // lazy keys and must stay unique within it.
    val parents = remember { mutableStateListOf<AdminParentItemDto>() }
    // Holds the server's totalCount. For example, with total 120 and 50 rows loaded, "more" is
    // shown. After pages 2 and 3 there are 120 rows and the button disappears.
    var total by remember { mutableStateOf(0) }
    // Holds the last page number merged into parents. The reload effect resets it to 1.
    var page by remember { mutableStateOf(1) }
    var search by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Incrementing this counter restarts the load effect. It is kept as a MutableState holder
    // rather than a delegate so it can be handed to helpers that bump it.
    val reloadKey = remember { mutableStateOf(0) }
    // Passed down with the target holders below, but not read inside this function.
    val togglingParentId = remember { mutableStateOf<Int?>(null) }
    val resetTarget = remember { mutableStateOf<AdminParentItemDto?>(null) }
    val linkTarget = remember { mutableStateOf<AdminParentItemDto?>(null) }
    // Holds the parent and the id of the child to unlink. While it is non-null, the confirm dialog
    // is shown.
    val unlinkTarget = remember { mutableStateOf<Pair<AdminParentItemDto, Int>?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    var showBulkSms by remember { mutableStateOf(false) }

    // A new search or reload starts again at page 1; "more" appends the next page.
    LaunchedEffect(search, reloadKey.value) {
        // Debounces typing by 400 ms. Clearing the search reloads at once without waiting.
        if (search.isNotEmpty()) delay(400)
        loading = true
        error = null
        // Reset before the fetch, so the next "more" after a reload asks for page 2.
        page = 1
        // On success the list is replaced. On failure the old items stay and only error is set. A
        // missing exception message falls back to L.networkError.
        repository.getAdminParents(search, 1, PAGE_SIZE)
            .onSuccess { parents.clear(); parents.addAll(it.items); total = it.totalCount }
            .onFailure { error = it.message ?: L.networkError }
        // Cleared after either outcome. If a newer key cancels this run, the new run sets loading
        // again.
        loading = false
    }

    Scaffold(topBar = {
        DzTopBar(title = L.parentsManage, subtitle = "$total", onBack = onBack) {
            // The bulk-SMS and create actions appear only for staff who can manage.
            if (canManage) {
                IconButton(onClick = { showBulkSms = true }, content = bulkParentPasswordSmsIcon)
                IconButton(onClick = { showCreate = true }, content = addNewParentIcon)
            }
        }
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Typing here changes search, which restarts the load effect.
                item(key = "search") { DzSearchField(search, { search = it }) }
                val err = error
                // The error state appears only when nothing is listed, so a failed reload over an
                // existing list shows no error. Retry bumps reloadKey.
                if (err != null && parents.isEmpty()) item(key = "err") { DzErrorState(err, onRetry = { reloadKey.value++ }) }
                // Rows are keyed by parent id, which is why the "more" path drops ids already
                // present.
                items(parents.size, key = { parents[it].id }) { index ->
                    AdminParentItemContent(parents, index, canManage, uriHandler, scope, repository, togglingParentId, parents,
                        resetTarget, linkTarget, unlinkTarget)
                }
                // The "more" button shows while fewer rows are loaded than the server reports.
                if (parents.size < total) item(key = "more") {
                    // next is computed from page at click time. page advances only on success, so
                    // a failed request leaves the same page to be asked for again, and the failure
                    // shows nothing.
                    TextButton(onClick = {
                        val next = page + 1
                        scope.launch {
                            repository.getAdminParents(search, next, PAGE_SIZE).onSuccess {
                                page = next
                                // Appends only parents whose id is not yet listed. If the same
                                // parent comes back on two pages, or two quick clicks fetch the
                                // same page, this keeps the lazy keys unique.
                                parents.addAll(it.items.filter { p -> parents.none { it.id == p.id } })
                                total = it.totalCount
                            }
                        }
                    }, modifier = Modifier.fillMaxWidth()) { Text(L.more, color = dzTeal) }
                }
            }
            // The loading overlay sits over the list inside the Box, so the previous rows stay
            // visible underneath while a reload runs.
            if (loading) DzLoadingBox()
        }
    }

    // onDone reloads the list but leaves the sheet open, so its result view stays until dismissed.
    if (showCreate) CreateParentSheet(repository, onDismiss = { showCreate = false }, onDone = { reloadKey.value++ })
    resetTarget.value?.let { p -> ResetParentPasswordSheet(repository, p, onDismiss = { resetTarget.value = null }, onDone = { reloadKey.value++ }) }
    // Linking closes the sheet and reloads, so the new child appears on the card.
    linkTarget.value?.let { p ->
        LinkChildSheet(repository, p, onDismiss = { linkTarget.value = null }, onLinked = {
            linkTarget.value = null
            reloadKey.value++
        })
    }
    // The child is looked up among the parent's children by id. If it is not found, the dialog
    // shows an empty name and confirming only closes it.
    unlinkTarget.value?.let { (p, studentId) ->
        val child = p.children.firstOrNull { it.id == studentId }
        // Confirm clears the target first, so the dialog goes away before the unlink runs in the
        // screen's scope.
        DzConfirmDialog(
            title = L.unlinkChild,
            message = L.unlinkChildConfirm(child?.fullName.orEmpty()),
            onConfirm = {
                unlinkTarget.value = null
                if (child != null) scope.launch { UnlinkChildCoroutine(repository, p, child, reloadKey).invoke() }
            },
            onDismiss = { unlinkTarget.value = null },
        )
    }
    // This sheet has no reload hook, because the list is not changed by sending SMS.
    if (showBulkSms) BulkParentPasswordSmsSheet(repository, onDismiss = { showBulkSms = false })
}

/**
 * The page size used both for the first load and for every "more" request.
 */
private const val PAGE_SIZE = 50

/** One parent: login, phone, password and app state, the children with unlink, and the staff actions. */
@Composable
internal fun AdminParentCard(
    parent: AdminParentItemDto,
    canManage: Boolean,
    canTogglePasswordSaving: Boolean,
    onOpenLineLink: (String) -> Unit,
    onTogglePassword: (Boolean) -> Unit,
    onResetPassword: () -> Unit,
    onLinkChild: () -> Unit,
    onUnlinkChild: (Int) -> Unit,
) {
    // All staff controls on this card are shown only when canManage is true.
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(parent.fullName, color = dzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The switch shows isActive and passes the new value to onTogglePassword. It is
            // disabled while canTogglePasswordSaving is true.
            if (canManage) Switch(checked = parent.isActive, onCheckedChange = onTogglePassword, enabled = !canTogglePasswordSaving)
        }
        Text(parent.loginId, color = dzTeal, fontSize = 13.sp)
        // The phone row appears only when a phone exists. Tapping it hands the number to
        // onOpenLineLink.
        parent.phone?.let { phone ->
            Text(phone, color = dzTeal, fontSize = 13.sp, modifier = Modifier.clickable { onOpenLineLink(phone) })
        }
        // Joins the non-null parts with " · ". An active parent without app info shows only the
        // password label. An inactive one adds the second label and turns the line red.
        Text(
            listOfNotNull(
                if (parent.hasPassword) "Parol bar" else "Parol ýok",
                if (parent.isActive) null else "Ýapyk",
                parent.app?.version?.let { "App $it" },
            ).joinToString(" · "),
            color = if (parent.isActive) dzMuted else dzRed, fontSize = 12.sp,
        )
        // Each child row displays studentId, but unlinking passes child.id.
        parent.children.forEach { child ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${child.fullName} (${child.studentId})", color = dzNavy, fontSize = 13.sp, modifier = Modifier.weight(1f))
                if (canManage) IconButton(onClick = { onUnlinkChild(child.id) }, content = unlinkChildIcon)
            }
        }
        if (canManage) Row {
            TextButton(onClick = onLinkChild, content = linkChildButtonContent)
            TextButton(onClick = onResetPassword) { Text("Paroly täzele", color = dzTeal, fontSize = 12.sp) }
        }
    }
}

/** Creates the account of a phone, or updates the one it has, with children and a password. */
@Composable
private fun CreateParentSheet(repository: ParentPortalRepository, onDismiss: () -> Unit, onDone: () -> Unit) {
    // fullName, the two checkboxes, result, errorMsg and saving are holders so
    // submitCreateOrUpdateParent can write them. phone, password and children are passed as values
    // read at click time.
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    val fullName = remember { mutableStateOf("") }
    val generateRandom = remember { mutableStateOf(true) }
    val sendSms = remember { mutableStateOf(true) }
    var password by remember { mutableStateOf("") }
    var children by remember { mutableStateOf<List<ParentStudentSearchOptionDto>>(emptyList()) }
    val result = remember { mutableStateOf<CreateOrUpdateParentResponseDto?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    // Once a result exists, the sheet shows it and drops the confirm button, so the same form
    // cannot be sent twice.
    val done = result.value
    // Confirm requires a non-blank phone and either random generation or a typed password of at
    // least 6 characters after trimming. For example, " abc12 " trims to 5 and keeps confirm
    // disabled.
    DzFormSheet(
        title = L.addNewParent,
        onDismiss = onDismiss,
        confirmLabel = if (done == null) L.save else null,
        onConfirm = if (done == null) {
            {
                // The old error is cleared and saving is set before the launch, so the sheet shows
                // progress at once.
                errorMsg.value = null
                saving.value = true
                scope.launch {
                    // Sends the trimmed phone and password and only the ids of the chosen
                    // children.
                    submitCreateOrUpdateParent(repository, phone.trim(), children.map { it.id }, password.trim(), fullName, generateRandom,
                        sendSms, onDone, result, errorMsg, saving)
                }
                // Makes the lambda return Unit instead of the Job from launch.
                Unit
            }
        } else null,
        saving = saving.value,
        confirmEnabled = phone.isNotBlank() && (generateRandom.value || password.trim().length >= 6),
    ) {
        errorMsg.value?.let { DzAlert(message = it, type = AlertType.ERROR) }
        if (done != null) {
            // The login is always shown. The password row appears only when the server returned a
            // generated one.
            DzAlert(message = done.message ?: L.success, type = AlertType.SUCCESS)
            DzInfoRow("Login", done.loginId)
            done.generatedPassword?.let { DzInfoRow(L.password, it) }
        } else {
            DzInput(phone, { phone = it }, label = L.phoneNumber)
            DzInput(fullName.value, { fullName.value = it }, label = "Ady we familiýasy")
            // A student already chosen, matched by id, is not added again.
            StudentPicker(repository) { opt -> if (children.none { it.id == opt.id }) children = children + opt }
            // Tapping a chosen child's label removes it from the list.
            children.forEach { c -> Text(c.label, color = dzNavy, fontSize = 13.sp, modifier = Modifier.clickable { children = children - c }) }
            DzCheckboxRow("Tötänleýin parol döret", generateRandom.value, { generateRandom.value = it })
            // The typed password field appears only when random generation is off. Its text is
            // kept if the box is toggled back.
            if (!generateRandom.value) DzInput(password, { password = it }, label = L.password)
            DzCheckboxRow("SMS bilen iber", sendSms.value, { sendSms.value = it })
        }
    }
}

/** Searches students by name or phone and hands the picked one to [onPicked]. */
@Composable
private fun StudentPicker(repository: ParentPortalRepository, onPicked: (ParentStudentSearchOptionDto) -> Unit) {
    var query by remember { mutableStateOf("") }
    var options by remember { mutableStateOf<List<ParentStudentSearchOptionDto>>(emptyList()) }
    // Queries shorter than 2 trimmed characters clear the options without a call. Longer ones wait
    // 300 ms, and a newer keystroke cancels the wait. A failed search keeps the previous options.
    LaunchedEffect(query) {
        if (query.trim().length < 2) { options = emptyList(); return@LaunchedEffect }
        delay(300)
        repository.searchStudents(query.trim()).onSuccess { options = it }
    }
    DzSearchField(query, { query = it })
    // At most 8 matches are listed.
    options.take(8).forEach { opt ->
        Text(opt.label, color = dzTeal, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().clickable {
            onPicked(opt)
            // Clearing the query after a pick restarts the effect, which empties the options.
            query = ""
        }.padding(vertical = 6.dp))
    }
}

/**
 * Resets one parent's password, either server-generated or typed, optionally sending it by SMS. It
 * uses the same single-submit flow as the create sheet, and the confirm rule of at least 6 trimmed
 * characters applies unless random generation is on.
 */
@Composable
private fun ResetParentPasswordSheet(repository: ParentPortalRepository, parent: AdminParentItemDto, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val generateRandom = remember { mutableStateOf(true) }
    val sendSms = remember { mutableStateOf(true) }
    var password by remember { mutableStateOf("") }
    val result = remember { mutableStateOf<ResetParentPasswordResponseDto?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val done = result.value
    DzFormSheet(
        title = "Paroly täzele",
        onDismiss = onDismiss,
        confirmLabel = if (done == null) "Täzele" else null,
        onConfirm = if (done == null) {
            {
                errorMsg.value = null
                saving.value = true
                // Identifies the account by parent.id and sends the trimmed password.
                scope.launch { submitResetParentPassword(repository, parent.id, password.trim(), generateRandom, sendSms, onDone, result, errorMsg, saving) }
                Unit
            }
        } else null,
        saving = saving.value,
        confirmEnabled = generateRandom.value || password.trim().length >= 6,
    ) {
        Text("${parent.fullName} · ${parent.loginId}", color = dzNavy)
        errorMsg.value?.let { DzAlert(message = it, type = AlertType.ERROR) }
        if (done != null) {
            DzAlert(message = done.message ?: L.success, type = AlertType.SUCCESS)
            done.generatedPassword?.let { DzInfoRow(L.password, it) }
        } else {
            DzCheckboxRow("Tötänleýin parol döret", generateRandom.value, { generateRandom.value = it })
            if (!generateRandom.value) DzInput(password, { password = it }, label = L.password)
            DzCheckboxRow("SMS bilen iber", sendSms.value, { sendSms.value = it })
        }
    }
}

/**
 * Links a student as soon as it is picked; there is no confirm button. An empty errorMsg means no
 * error, and linking drives the sheet's progress state.
 */
@Composable
private fun LinkChildSheet(repository: ParentPortalRepository, parent: AdminParentItemDto, onDismiss: () -> Unit, onLinked: () -> Unit) {
    val scope = rememberCoroutineScope()
    val errorMsg = remember { mutableStateOf("") }
    val linking = remember { mutableStateOf(false) }
    DzFormSheet(title = L.linkChild, onDismiss = onDismiss, saving = linking.value) {
        Text("${parent.fullName} · ${parent.loginId}", color = dzNavy)
        if (errorMsg.value.isNotBlank()) DzAlert(message = errorMsg.value, type = AlertType.ERROR)
        StudentPicker(repository) { opt ->
            linking.value = true
            scope.launch { LinkChildSender(repository, parent, opt, onLinked, errorMsg, linking) }
        }
    }
}

/** Password SMS to the parents of a class, or of a whole stage when no class is picked. */
@Composable
private fun BulkParentPasswordSmsSheet(repository: ParentPortalRepository, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var stages by remember { mutableStateOf<List<ParentStageOptionDto>>(emptyList()) }
    var classes by remember { mutableStateOf<List<ParentClassOptionDto>>(emptyList()) }
    val stageId = remember { mutableStateOf<Int?>(null) }
    val classId = remember { mutableStateOf<Int?>(null) }
    val onlyWithoutPassword = remember { mutableStateOf(true) }
    val result = remember { mutableStateOf<BulkParentPasswordSmsResponseDto?>(null) }
    val errorMsg = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    // Loads the stages once and preselects the one marked current, or else the first. An empty
    // list leaves stageId null, which keeps confirm disabled.
    LaunchedEffect(Unit) {
        repository.getStages().onSuccess { list ->
            stages = list
            stageId.value = (list.firstOrNull { it.isCurrent } ?: list.firstOrNull())?.id
        }
    }
    // Classes are cleared before fetching, so the previous stage's classes never show under a new
    // stage. A null stage leaves the list empty.
    LaunchedEffect(stageId.value) {
        classes = emptyList()
        stageId.value?.let { id -> repository.getClassesByStage(id).onSuccess { classes = it } }
    }
    val done = result.value
    // Confirm needs a stage or a class. With no class chosen, the selected stage is used.
    DzFormSheet(
        title = L.bulkParentPasswordSms,
        onDismiss = onDismiss,
        confirmLabel = if (done == null) L.sendSms else null,
        onConfirm = if (done == null) {
            {
                errorMsg.value = ""
                sending.value = true
                // onDone is a no-op here. The sender reports through result, errorMsg and sending.
                scope.launch { BulkParentPasswordSmsSender(repository, classId, stageId, onlyWithoutPassword, {}, result, errorMsg, sending) }
                Unit
            }
        } else null,
        saving = sending.value,
        confirmEnabled = stageId.value != null || classId.value != null,
    ) {
        if (errorMsg.value.isNotBlank()) DzAlert(message = errorMsg.value, type = AlertType.ERROR)
        if (done != null) {
            DzAlert(message = done.message ?: L.success, type = AlertType.SUCCESS)
            // Shows the queued count and the two skip counts from the server response.
            DzInfoRow("SMS nobata goşuldy", done.smsQueuedCount.toString())
            DzInfoRow("Öň paroly bar (geçildi)", done.skippedAlreadyHasPassword.toString())
            DzInfoRow("Telefony ýok (geçildi)", done.skippedNoPhone.toString())
        } else {
            DzSelect(label = L.stage, options = stages, selected = stages.firstOrNull { it.id == stageId.value },
                onSelect = { stageId.value = it.id; classId.value = null }, optionLabel = { it.name })
            // A class is labelled by fullName, or by name when fullName is null. Clearing it
            // returns to whole-stage mode.
            DzSelect(label = L.classLabel, options = classes, selected = classes.firstOrNull { it.id == classId.value },
                onSelect = { classId.value = it.id }, optionLabel = { it.fullName ?: it.name }, onClear = { classId.value = null })
            // Starts checked, so by default only parents without a password are targeted.
            DzCheckboxRow(L.onlyWithoutPassword, onlyWithoutPassword.value, { onlyWithoutPassword.value = it })
        }
    }
}
