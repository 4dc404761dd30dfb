/*
 * Shows one student's record from StudentsRepository.getStudentDetail, together with the staff
 * actions that act on it. These are approving a pending photo, the vending card, resetting the
 * password, revoking Dcoin, and links to the classes and edit screens. StudentDetailScreen keeps
 * the loaded detail, an error text and a reload counter. The load effect is keyed on that counter,
 * so the reset and revoke sheets reload the record by bumping it, and the old record stays on
 * screen meanwhile. The sheets open from flags owned by the screen, and only once a detail exists.
 * StudentDetailItemContent draws one Dcoin movement.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzAvatar
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzGreen
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.students.data.DcoinReasonItem
import com.velsara.app.feature.students.data.ResetStudentPasswordResponse
import com.velsara.app.feature.students.data.StudentDcoinHistoryItem
import com.velsara.app.feature.students.data.StudentDetailDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.launch

private val studentDetailClassIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Class, contentDescription = "Synplary", tint = dzTeal)
}

private val studentDetailEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = "Üýtgetmek", tint = dzOrange)
}

private val studentDetailNoVendingText: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Bu okuwça entäk Dcoin sylagy berilmedi",
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        color = dzMuted,
        textAlign = TextAlign.Center
    )
}

private val studentDetailCopyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ContentCopy, contentDescription = null, tint = dzTeal)
}

/**
 * A student's card: profile, parent account, a pending photo, the vending card, the Dcoin balance
 * and history, and the staff actions (reset password, revoke Dcoin, classes, edit).
 */
@Composable
fun StudentDetailScreen(
    id: Int,
    repository: StudentsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Null until the first successful load. Later loads replace it only on success, so a failed
    // reload keeps the old record.
    var detail by remember { mutableStateOf<StudentDetailDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumping it reloads the card after an action.
    val reloadKey = remember { mutableStateOf(0) }
    // Set before the approval is launched, and passed to submitAvatarApproval together with
    // reloadKey.
    val avatarBusy = remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    var showRevoke by remember { mutableStateOf(false) }
    // Read on every composition, so the edit button, the photo approval and the action row follow
    // the session's current permissions.
    val canManage = sessionRepo.can("StudentsManage")

    // Reruns when the id or the counter changes. The error is cleared first but the detail is not,
    // so a reload shows no spinner and keeps the card in place until the result arrives.
    LaunchedEffect(id, reloadKey.value) {
        error = null
        repository.getStudentDetail(id)
            .onSuccess { detail = it }
            .onFailure { error = it.message ?: "Talyp ýüklenmedi" }
    }

    Scaffold(topBar = {
        DzTopBar(title = detail?.fullName ?: "Talyp", subtitle = detail?.loginId, onBack = onBack) {
            IconButton(onClick = { onNavigate(AppRoute.StudentClasses(id)) }, content = studentDetailClassIcon)
            if (canManage) IconButton(onClick = { onNavigate(AppRoute.StudentEdit(id)) }, content = studentDetailEditIcon)
        }
    }) { padding ->
        val d = detail
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                // With no detail yet, an error gives the retry state and no error gives the
                // spinner. Once a detail exists, the list is shown even if a later reload failed.
                d == null && error != null -> DzErrorState(error!!, onRetry = { reloadKey.value++ })
                d == null -> DzLoadingBox()
                else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // When a record is already loaded, a failed reload appears as an alert at the
                    // top of the list instead of replacing it.
                    error?.let { e -> item(key = "error") { DzAlert(message = e, type = AlertType.ERROR) } }
                    item(key = "profile") {
                        DzCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                DzAvatar(url = d.avatarUrl, name = d.fullName, size = 56.dp)
                                Text(d.fullName, color = dzNavy, fontWeight = FontWeight.Bold, fontSize = 17.sp,
                                    modifier = Modifier.padding(start = 12.dp).weight(1f))
                                // The copy button exists only when the student has a login id, and
                                // it copies that id.
                                d.loginId?.let { login ->
                                    IconButton(onClick = { clipboard.setText(AnnotatedString(login)); DzMessenger.show("Göçürildi") },
                                        content = studentDetailCopyIcon)
                                }
                            }
                            DzInfoRow("Login", d.loginId)
                            // Only whether a password exists is shown, as one of two words.
                            DzInfoRow("Parol", if (d.hasPassword) "Bar" else "Ýok")
                            DzInfoRow("Doglan senesi", d.birthDate)
                            DzInfoRow("Resminama", d.documentDisplay)
                            // Null parts are dropped before joining, so surname "A", no name and
                            // relativeness "B" give "A (B)". Blank parts are kept here, unlike in
                            // the phone and address rows below.
                            DzInfoRow("Ene-atasy", listOfNotNull(d.parentSurname, d.parentName, d.relativeness?.let { "($it)" }).joinToString(" "))
                            // Null and blank numbers are both dropped, so mobile "1", an empty
                            // phone2 and no home phone give just "1".
                            DzInfoRow("Telefon", listOfNotNull(d.mobilePhone, d.phone2, d.homePhone).filter { it.isNotBlank() }.joinToString(", "))
                            DzInfoRow("Salgy", listOfNotNull(d.welayat, d.etrap, d.addressRegion, d.address).filter { it.isNotBlank() }.joinToString(", "))
                            DzInfoRow("Mekdep", d.school)
                            // An inactive parent account gets a suffix after the name; an active
                            // one adds nothing.
                            d.parentAccount?.let { p ->
                                DzInfoRow("Ene-ata hasaby", "${p.loginId} · ${p.fullName}" + if (p.isActive) "" else " (ýapyk)")
                            }
                        }
                    }
                    // The photo card exists only while a pending avatar request is present, and
                    // the approve button inside it is further limited to managers.
                    d.pendingAvatarRequest?.let { pending ->
                        item(key = "avatar") {
                            DzCard {
                                DzAlert(message = "Täze surat tassyklama garaşýar", type = AlertType.WARNING)
                                // avatarBusy is set before launching, so the button shows its
                                // loading state from the moment of the tap.
                                if (canManage) DzButton(text = "Suraty tassykla", loading = avatarBusy.value, onClick = {
                                    avatarBusy.value = true
                                    scope.launch { submitAvatarApproval(repository, pending, sessionRepo, reloadKey, avatarBusy) }
                                })
                            }
                        }
                    }
                    // The vending section loads its own data from the student id and keeps its own
                    // reload counter, so reloads of this screen do not refetch it.
                    item(key = "vending") { StudentVendingCardSection(d.id, d.fullName, repository, canManage) }
                    if (canManage) item(key = "actions") {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            DzButton(text = "Paroly täzele", onClick = { showReset = true }, outlined = true, modifier = Modifier.weight(1f))
                            // The revoke button needs DcoinAllocate in addition to the manager
                            // check that guards the whole row.
                            if (sessionRepo.can("DcoinAllocate"))
                                DzButton(text = "Dcoin yzyna al", onClick = { showRevoke = true }, danger = true, modifier = Modifier.weight(1f))
                        }
                    }
                    item(key = "dcoin") {
                        DzCard {
                            DzInfoRow("Dcoin balansy", d.studentDcoinBalance.toString())
                            DzInfoRow("Jemi gazanylan", d.totalLifetimeEarned.toString())
                        }
                    }
                    // History keys get a "dc" prefix, so id 5 becomes "dc5", which cannot equal
                    // fixed keys such as "dcoin" or "noDcoin". History ids must still be distinct
                    // among themselves.
                    if (d.dcoinHistory.isEmpty()) item(key = "noDcoin", content = studentDetailNoVendingText)
                    else {
                        val rows = StudentDcoinItemContent(d.dcoinHistory)
                        items(d.dcoinHistory.size, key = { "dc" + d.dcoinHistory[it].id }) { rows(this, it) }
                    }
                }
            }
        }
    }

    // Read again outside the Scaffold lambda, so a sheet opens only once a record has loaded.
    val d = detail
    // The reset sheet's onDone reloads but leaves showReset set, so the sheet stays open on its
    // result until it is dismissed. The revoke sheet closes itself and reloads on success.
    if (showReset && d != null) ResetStudentPasswordSheet(d, repository, onDismiss = { showReset = false }, onDone = { reloadKey.value++ })
    if (showRevoke && d != null) RevokeDcoinSheet(d.id, repository, onDismiss = { showRevoke = false }, onDone = {
        showRevoke = false
        reloadKey.value++
    })
}

/** One Dcoin movement: its reason, class and teacher, the date, and the signed amount. */
@Composable
internal fun ColumnScope.StudentDetailItemContent(item: StudentDcoinHistoryItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The title prefers typeText, then the raw type, then an empty string.
        Text(item.typeText ?: item.type.orEmpty(), color = dzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // The sign comes from isAward and the digits from the absolute amount. An award stored as
        // -5 still reads "+5", and 5 on a non-award reads "−5".
        Text((if (item.isAward) "+" else "−") + kotlin.math.abs(item.amount).toString(),
            color = if (item.isAward) dzGreen else dzRed, fontWeight = FontWeight.Bold)
    }
    // The reason line appears only when the reason is non-blank.
    item.reason?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp, color = dzNavy) }
    // Nulls are skipped before joining, so a row with only a date shows just the date, with no
    // separators.
    Text(listOfNotNull(item.date, item.className, item.teacherName).joinToString(" · "), fontSize = 11.sp, color = dzMuted)
}

/** Gives the student a random or typed password, optionally sent by SMS; the new password is shown once. */
@Composable
private fun ResetStudentPasswordSheet(dto: StudentDetailDto, repository: StudentsRepository, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val generateRandom = remember { mutableStateOf(true) }
    val sendSms = remember { mutableStateOf(true) }
    var password by remember { mutableStateOf("") }
    val result = remember { mutableStateOf<ResetStudentPasswordResponse?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    // Once a response is stored, the confirm label and the action both become null. The sheet then
    // drops its confirm button and shows the result instead of the form.
    val done = result.value
    // A typed password must be at least 6 characters after trimming, so "  abc12 " counts 5 and
    // keeps the button off. With random generation on, the text is not checked.
    DzFormSheet(
        title = "Paroly täzele",
        onDismiss = onDismiss,
        confirmLabel = if (done == null) "Täzele" else null,
        onConfirm = if (done == null) {
            {
                errorMsg.value = null
                saving.value = true
                // The password is trimmed before it is sent, and the helper receives the result,
                // error and saving states along with the two flags.
                scope.launch { submitResetStudentPassword(repository, dto, password.trim(), generateRandom, sendSms, onDone, result, errorMsg, saving) }
                Unit
            }
        } else null,
        saving = saving.value,
        confirmEnabled = generateRandom.value || password.trim().length >= 6,
    ) {
        // The error alert sits above both the form and the result.
        errorMsg.value?.let { DzAlert(message = it, type = AlertType.ERROR) }
        if (done != null) {
            DzAlert(message = done.message ?: "Parol täzelendi", type = AlertType.SUCCESS)
            DzInfoRow("Login", done.loginId)
            // The new password row appears only when the response carries one, and the SMS row
            // only when smsSent is true.
            done.generatedPassword?.let { DzInfoRow("Täze parol", it) }
            if (done.smsSent) DzInfoRow("SMS iberildi", done.sentToPhone)
            done.smsWarning?.let { DzAlert(message = it, type = AlertType.WARNING) }
        } else {
            DzCheckboxRow("Tötänleýin parol döret", generateRandom.value, { generateRandom.value = it })
            // The field is hidden while random generation is on, but its text is kept, so turning
            // the option off again shows what was typed.
            if (!generateRandom.value) DzInput(password, { password = it }, label = "Täze parol (iň az 6 simwol)")
            DzCheckboxRow("SMS bilen iber", sendSms.value, { sendSms.value = it })
        }
    }
}

/** Takes Dcoin back from the student for one of the revoke reasons. */
@Composable
private fun RevokeDcoinSheet(studentId: Int, repository: StudentsRepository, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var reasons by remember { mutableStateOf<List<DcoinReasonItem>>(emptyList()) }
    var picked by remember { mutableStateOf<DcoinReasonItem?>(null) }
    // Starts at 1, so the amount half of the confirm check already passes before a reason is
    // chosen.
    val amount = remember { mutableStateOf(1) }
    val reason = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // Loaded once per opening. Only reasons whose actionType equals "Revoke", ignoring case, are
    // offered; if none match, the whole list is used. A failed fetch leaves the list empty.
    LaunchedEffect(Unit) {
        repository.getRevokeReasons().onSuccess { list -> reasons = list.filter { it.actionType.equals("Revoke", true) }.ifEmpty { list } }
    }
    // Confirm needs a positive amount and a non-blank explanation. Picking a reason fills the
    // explanation, but it can still be edited or cleared afterwards.
    DzFormSheet(
        title = "Dcoin yzyna al",
        onDismiss = onDismiss,
        confirmLabel = "Yzyna al",
        onConfirm = {
            saving.value = true
            scope.launch { submitRevokeDcoin(repository, studentId, amount, reason, onDone, saving) }
            Unit
        },
        saving = saving.value,
        confirmEnabled = amount.value > 0 && reason.value.isNotBlank(),
        danger = true,
    ) {
        // Picking copies the reason's title into the explanation. When the reason's default amount
        // is positive, it also overwrites the amount; a default of 0 leaves the current amount.
        DzSelect(
            label = "Sebäbi",
            options = reasons,
            selected = picked,
            onSelect = { r ->
                picked = r
                reason.value = r.title
                if (r.defaultAmount > 0) amount.value = r.defaultAmount.toInt()
            },
            optionLabel = { it.title },
        )
        DzInput(reason.value, { reason.value = it }, label = "Düşündiriş")
        DzNumberInput(label = "Mukdary", value = amount.value, onValueChange = { amount.value = it })
    }
}

