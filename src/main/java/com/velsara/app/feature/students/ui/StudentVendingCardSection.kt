/*
 * Shows a student's vending card in a card-shaped section and lets managers issue or reissue it,
 * unlock it, reset its PIN and print it. StudentVendingCardSection loads the card record through
 * getVendingCard, keyed on the student id and a reload counter. The retry, unlock, issue and
 * PIN-reset paths bump that counter, and the last record stays visible while reloading. Issuing
 * goes through a confirm dialog; its response, with the token and PIN, is held in issuedCard and
 * shown once in a dialog that only its own close button can dismiss. ResetPinSheet sends a new
 * PIN, and vendingCardPage builds the printable HTML page with the token as a QR code.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.DzPrint
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzQrCodeImage
import com.velsara.app.core.ui.components.openPrintPage
import com.velsara.app.core.ui.components.qrCodeSvg
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.AdminVendingCardDto
import com.velsara.app.feature.students.data.IssuedVendingCardDto
import com.velsara.app.feature.students.data.StudentsRepository

private val studentVendingCopyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ContentCopy, contentDescription = "Göçür", modifier = Modifier.size(18.dp), tint = dzTeal)
}

/**
 * Shows the student's vending card and lets managers issue, reissue and unlock it
 * or reset its PIN.
 */
@Composable
fun StudentVendingCardSection(
    studentId: Int,
    studentName: String,
    repository: StudentsRepository,
    canManage: Boolean,
) {
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Null until the first successful load and kept across reloads, so the section does not fall
    // back to its loading text when a reload starts.
    var card by remember { mutableStateOf<AdminVendingCardDto?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Bumped by retry, a successful unlock, a successful PIN reset and every finished issue call;
    // each bump refetches the record.
    var reloadKey by remember { mutableStateOf(0) }
    var confirmIssue by remember { mutableStateOf(false) }
    var showResetSheet by remember { mutableStateOf(false) }
    // Shared by unlock and issue. It drives the loading look of the issue and unlock buttons, and
    // disables reissue while either call runs.
    var issuing by remember { mutableStateOf(false) }
    // Holds the response of an issue call. While it is set, the one-time dialog with the PIN is
    // shown.
    var issuedCard by remember { mutableStateOf<IssuedVendingCardDto?>(null) }

    // loadError is cleared but card is not. While a card exists the error text is never shown, so
    // a failed reload leaves the last record visible with no message.
    LaunchedEffect(studentId, reloadKey) {
        loadError = null
        repository.getVendingCard(studentId)
            .onSuccess { card = it }
            .onFailure { loadError = it.message ?: "Kart maglumaty ýüklenmedi" }
    }

    val current = card

    DzCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.CreditCard, contentDescription = null, modifier = Modifier.size(18.dp), tint = dzTeal)
                Text(" Vending Karty", color = dzNavy, fontWeight = FontWeight.Bold)
            }
            // The badge waits for the first record. hasCard is tested first, so a record without a
            // card shows the neutral badge even if isLocked is true.
            if (current != null) {
                when {
                    !current.hasCard -> DzBadge("Ýok", color = BadgeColor.NEUTRAL)
                    current.isLocked -> DzBadge("Bloklanan", color = BadgeColor.DANGER)
                    else -> DzBadge("Işjeň", color = BadgeColor.SUCCESS)
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        when {
            // Only when no record has loaded does a failure show its message and a retry button.
            current == null && loadError != null -> {
                Text(loadError.orEmpty(), color = dzMuted, fontSize = 13.sp)
                DzButton(label = "Täzeden synanyş", onClick = { reloadKey++ }, ghost = true, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            }
            // Shown before the first response, and also during a retry after a failed first load,
            // since retry clears the error while card is still null.
            current == null -> {
                Text("Ýüklenýär...", color = dzMuted, fontSize = 13.sp)
            }
            // The issue button opens the confirm dialog rather than issuing at once, and it is
            // offered only to managers.
            !current.hasCard -> {
                Text("Vending üçin fiziki kart entäk berilmedik.", color = dzMuted, fontSize = 13.sp)
                if (canManage) {
                    DzButton(
                        label = "Kart Çykarmak",
                        onClick = { confirmIssue = true },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        icon = Icons.Default.Add,
                        loading = issuing,
                    )
                }
            }
            else -> {
                // A missing or blank token shows a dash, hides the copy button and disables
                // printing below.
                val token = current.cardToken.orEmpty()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(token.ifBlank { "—" }, color = dzNavy, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, modifier = Modifier.weight(1f))
                    if (token.isNotBlank()) {
                        // Copies the full token to the clipboard and confirms with a message.
                        IconButton(onClick = {
                            clipboard.setText(AnnotatedString(token))
                            DzMessenger.show("Token göçürildi!")
                        }) { Icon(Icons.Default.ContentCopy, contentDescription = null) }
                    }
                }
                DzInfoRow("Berlen senesi", DzDates.toDmyTime(current.issuedAt))
                // Shown only after at least one wrong PIN. The 5 is fixed text, not a value read
                // from the card, so 2 failures read "2 / 5".
                if (current.failedPinAttempts > 0) {
                    DzInfoRow("Ýalňyş PIN synanyşygy", "${current.failedPinAttempts} / 5", color = dzOrange)
                }
                if (current.isLocked) {
                    DzAlert(
                        "Blok möhleti: ${DzDates.toDmyTime(current.lockedUntil)}",
                        type = AlertType.ERROR,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // The print, PIN, unlock and reissue controls are for managers only; everyone else
                // sees the details without actions.
                if (canManage) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Print is enabled only when there is a token, and it opens the page that
                        // vendingCardPage builds from this student's name and token.
                        DzButton(
                            label = "Çap Et",
                            onClick = { scope.openPrintPage(vendingCardPage(studentName, token)) },
                            modifier = Modifier.weight(1f),
                            enabled = token.isNotBlank(),
                            icon = Icons.Default.Print,
                            outline = true,
                        )
                        DzButton(
                            label = "PIN Çalyş",
                            onClick = { showResetSheet = true },
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.Key,
                            ghost = true,
                        )
                    }
                    // Unlock appears only while the card is locked. A success reloads the record
                    // so the badge and lock alert update; the flag clears after either outcome.
                    if (current.isLocked) {
                        DzButton(
                            label = "Blokdan Aç",
                            onClick = {
                                issuing = true
                                scope.launch {
                                    repository.unlockVendingCard(studentId)
                                        .onSuccess { DzMessenger.success("Kart boşadyldy"); reloadKey++ }
                                        .onFailure { DzMessenger.error(it.message ?: "Boşadylmady") }
                                    issuing = false
                                }
                            },
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            icon = Icons.Default.LockOpen,
                            outline = true,
                            loading = issuing,
                        )
                    }
                    // Reissue opens the same confirm dialog as a first issue; that dialog's text
                    // and destructive style switch on hasCard.
                    DzButton(
                        label = "Täzeden Çykar",
                        onClick = { confirmIssue = true },
                        icon = Icons.Default.Refresh,
                        danger = true,
                        enabled = !issuing,
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    )
                }
            }
        }
    }

    // current is the record from this composition, so the dialog can only open once a record has
    // loaded.
    if (confirmIssue && current != null) {
        DzConfirmDialog(
            title = "Vending Karty",
            text = if (current.hasCard) {
                "Häzirki kart ýatyrylyp, täze kart we PIN berler. Dowam etmek isleýärsiňizmi?"
            } else {
                "Okuwça vending üçin täze fiziki kart döredilsinmi?"
            },
            confirmLabel = "Hawa",
            onConfirm = {
                confirmIssue = false
                issuing = true
                scope.launch {
                    // On success the response goes to issuedCard, which opens the PIN dialog. The
                    // reload runs after either outcome, so the badge and token follow whatever the
                    // server now holds.
                    repository.issueVendingCard(studentId)
                        .onSuccess { issuedCard = it; DzMessenger.success("Täze karta we PIN berildi") }
                        .onFailure { DzMessenger.error(it.message ?: "Karta berilmedi") }
                    issuing = false
                    reloadKey++
                }
            },
            onDismiss = { confirmIssue = false },
            destructive = current.hasCard,
        )
    }
    // The section closes the sheet and reloads only on success; on failure ResetPinSheet stays
    // open with the typed PIN.
    if (showResetSheet) {
        ResetPinSheet(
            studentId = studentId,
            repository = repository,
            onDismiss = { showResetSheet = false },
            onSuccess = {
                showResetSheet = false
                reloadKey++
            },
        )
    }

    // One-time secret: not dismissible by back/outside so the PIN is not
    // lost; a single explicit button closes it out.
    issuedCard?.let { issued ->
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            // The Surface sets the dialog's width and white background, and the column scrolls so
            // the PIN and QR code stay reachable on short screens.
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color.White) {
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Vending Karty Çykaryldy", color = dzNavy, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    DzAlert(
                        "PIN-kody okuwça hökman belläp beriň. Ol gaýtadan görkezilmeýär!",
                        type = AlertType.SUCCESS,
                        title = "Täze kart üstünlikli döredildi!",
                    )
                    Text("Kartyň belligi (Token)", color = dzMuted, fontSize = 11.sp)
                    Text(issued.cardToken, color = dzTeal, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("4-belgili PIN-kod", color = dzMuted, fontSize = 11.sp)
                    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFFFFBEB), border = BorderStroke(1.dp, Color(0xFFFDE68A))) {
                        // The PIN is shown straight from the response; this dialog is the only
                        // place the section shows it.
                        Text(
                            issued.pin,
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp),
                            color = Color(0xFFD97706),
                            fontSize = 30.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 6.sp,
                        )
                    }
                    // The QR image is drawn only for a non-blank token.
                    if (issued.cardToken.isNotBlank()) {
                        DzQrCodeImage(code = issued.cardToken, size = 176.dp)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Setting issuedCard to null removes the dialog and drops the PIN from
                        // this composable's state.
                        DzButton(
                            label = "Ýap",
                            onClick = { issuedCard = null },
                            modifier = Modifier.weight(1f),
                            ghost = true,
                        )
                        // Prints with the token from the issue response, giving the same page as
                        // the print button in the card.
                        DzButton(
                            label = "Çap Et",
                            onClick = { scope.openPrintPage(vendingCardPage(studentName, issued.cardToken)) },
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.Print,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Asks for a new PIN and sends it with resetVendingPin. Submit is enabled only for exactly four
 * characters, and the input filter allows only digits, so typing "12a345" leaves "1234". Success
 * calls onSuccess; a failure shows the message and keeps the sheet open with the PIN. The saving
 * flag is cleared after either outcome.
 */
@Composable
private fun ResetPinSheet(
    studentId: Int,
    repository: StudentsRepository,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var pin by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    DzFormSheet(
        title = "PIN-kody Çalyşmak",
        onDismiss = onDismiss,
        onSubmit = {
            saving = true
            scope.launch {
                repository.resetVendingPin(studentId, pin)
                    .onSuccess { onSuccess() }
                    .onFailure { DzMessenger.error(it.message ?: "PIN täzelenmedi") }
                saving = false
            }
        },
        isSubmitting = saving,
        submitEnabled = pin.length == 4,
    ) {
        Text(
            "QR-kod üýtgemeýär — okuwçy şol bir karty täze PIN bilen ulanyp biler.",
            color = dzMuted,
            fontSize = 12.sp,
        )
        DzInput(
            value = pin,
            // Keep only ASCII digits, at most four of them.
            onValueChange = { pin = it.filter { c -> c in '0'..'9' }.take(4) },
            label = "Täze 4-belgili PIN-kod",
            placeholder = "Meselem: 1234",
            required = true,
            keyboardType = KeyboardType.Number,
        )
    }
}

/** Printable ID-card page with the card token as a QR code (ISO/IEC 18004). */
private fun vendingCardPage(studentName: String, token: String): DownloadedFile {
    // The file name and page title use the raw student name; only the copies placed in the HTML
    // body go through DzPrint.escape.
    val fileName = "Vending_Karty_$studentName"
    val title = "Vending Karty - $studentName"
    val safeName = DzPrint.escape(studentName)
    val safeToken = DzPrint.escape(token)
    // qrCodeSvg can return null, in which case the QR box in the body is left empty.
    val qrSvg = qrCodeSvg(token)
    // The escaped name, the escaped token and the SVG markup are placed into a fixed card layout
    // of header, body and footer.
    val body = """<div class="card"><div class="header"><div><div class="title">Example School</div><div class="subtitle">Vending Karty / Vending Card</div></div><div class="badge">DZC</div></div><div class="body"><div class="info"><div class="student-name">$safeName</div><div class="token">$safeToken</div></div><div class="qr">${qrSvg ?: ""}</div></div><div class="footer"><span>school.example</span><span>Scanner-ready ISO/IEC 18004</span></div></div>"""
    // The card is sized in millimetres so it prints at a fixed physical size. print-color-adjust:
    // exact asks the browser to keep the gradient background when printing, and the print media
    // rule removes the page padding and the grey backdrop.
    val style = """
        body { font-family: "Segoe UI", Roboto, sans-serif; background: #f3f4f6; display: flex; flex-direction: column; align-items: center; padding: 30px; }
        .card { width: 85.6mm; height: 53.98mm; background: linear-gradient(135deg, #0d9488 0%, #115e59 100%); color: #fff; border-radius: 8px;
          padding: 12px 16px; box-sizing: border-box; display: flex; flex-direction: column; justify-content: space-between; overflow: hidden;
          -webkit-print-color-adjust: exact; print-color-adjust: exact; }
        .header, .body, .footer { display: flex; justify-content: space-between; align-items: center; }
        .title { font-size: 13px; font-weight: 800; letter-spacing: .05em; text-transform: uppercase; }
        .subtitle { font-size: 9px; opacity: .85; }
        .badge { font-size: 11px; font-weight: 600; background: rgba(255,255,255,.2); padding: 2px 8px; border-radius: 12px; }
        .info { flex: 1; padding-right: 10px; }
        .student-name { font-size: 14px; font-weight: 700; line-height: 1.2; word-break: break-word; }
        .token { font-family: monospace; font-size: 10px; opacity: .9; margin-top: 6px; letter-spacing: .05em; }
        .qr { background: #fff; padding: 4px; border-radius: 6px; width: 85px; height: 85px; }
        .qr svg { width: 100%; height: 100%; display: block; }
        .footer { font-size: 8px; opacity: .75; border-top: 1px solid rgba(255,255,255,.2); padding-top: 4px; }
        @media print { body { margin: 0; padding: 0; background: #fff; } }
    """.trimIndent()
    // The result is what both print buttons pass to openPrintPage.
    return DzPrint.page(fileName, title, style, body)
}
