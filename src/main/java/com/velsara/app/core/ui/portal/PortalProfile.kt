/*
 * Builds the profile screen's cards in Jetpack Compose: an account card with optional photo
 * upload, a language picker, a notification status card, a list of link rows and a logout button
 * behind a confirmation dialog. Each public composable stands alone, and its state lives in
 * remembered MutableStates or in the objects passed in. Longer work such as the language reload,
 * the update check and logout is launched on a coroutine scope tied to the composition, so it is
 * cancelled when the card leaves the screen. A photo goes from the picker through a size check to
 * the caller's callback. The notification card reads its two flags again each time the screen
 * reaches RESUMED, and the private StatusRow and LinkRow draw the rows of the notification and
 * link cards.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.notify.DzNotifier
import com.velsara.app.core.notify.rememberNotificationRequest
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.update.AppUpdateController
import com.velsara.app.core.update.AppUpdater
import kotlinx.coroutines.launch

/**
 * This is 5 * 1024 * 1024 = 5,242,880 bytes; the check below uses a strict greater-than, so a file
 * of exactly this size is accepted.
 */
private const val MAX_PHOTO_BYTES = 5 * 1024 * 1024

/** Profil kartochkasy: avatar, ady, maglumat setirleri we bellikler. */
@Composable
fun PortalAccountCard(
    name: String,
    lines: List<String>,
    pills: List<String>,
    avatar: String?,
    avatarColor: Color? = null,
    uploading: Boolean = false,
    warning: String? = null,
    onPickPhoto: ((PickedFile) -> Unit)? = null,
) {
    // Surat çalyşmak diňe onPickPhoto berlende: bolmasa saýlaýjy hem gurulmaýar.
    val pickPhoto = onPickPhoto?.let { onPick ->
        rememberSingleFilePicker(type = DzPickType.IMAGE, onPicked = { file ->
            if (file.bytes.size > MAX_PHOTO_BYTES) {
                // An oversized file only shows a message and never reaches onPick, so callers get
                // only files within the limit.
                DzMessenger.show(L.photoMax5Mb)
            } else {
                onPick(file)
            }
        })
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Pp.mint)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The fixed 64 dp box stacks the avatar and the camera badge; the badge is pushed 4 dp
            // past the bottom-right corner so it overlaps the avatar's edge.
            Box(modifier = Modifier.size(64.dp)) {
                PortalAvatar(name, avatar, 64.dp, fill = avatarColor)
                // pickPhoto is null exactly when onPickPhoto was null, so a card built without a
                // callback shows no badge and registers no picker.
                if (pickPhoto != null) {
                    // clickable is disabled while uploading is true, so no new pick can start
                    // until the caller clears the flag; the semantics supply the description,
                    // which is why the inner icons pass null.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .offset(x = 4.dp, y = 4.dp)
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(Pp.teal)
                            .border(2.dp, Color.White, CircleShape)
                            .clickable(enabled = !uploading, role = Role.Button, onClick = pickPhoto)
                            .semantics { contentDescription = L.changePhoto },
                        contentAlignment = Alignment.Center,
                    ) {
                        // While uploading, a 14 dp spinner takes the camera icon's place in the
                        // same 28 dp circle.
                        if (uploading) {
                            CircularProgressIndicator(modifier = Modifier.size(14.dp), color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Filled.PhotoCamera, null, Modifier.size(14.dp), Color.White)
                        }
                    }
                }
            }
            // weight(1f) gives the text column all width left after the 64 dp avatar and the 14 dp
            // gap, so long names wrap instead of squeezing the avatar.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(name, color = Pp.text, fontSize = 17.sp, lineHeight = 22.sp, fontWeight = FontWeight.ExtraBold)
                lines.forEach { line -> Text(line, color = Pp.textSoft, fontSize = 14.sp) }
                // The pills share one non-wrapping Row; an empty pills list leaves an empty row,
                // which still takes its 6 dp spacing slot in the column.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    pills.forEach { text -> PpPill(text = text, background = Pp.teal, color = Color.White) }
                }
            }
        }
        // A null warning leaves out the whole line, not just its text.
        if (warning != null) {
            Text(warning, color = Pp.warnText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Dil saýlamak kartasy: türkmençe ýa-da rusça. */
@Composable
fun PortalLanguageCard() {
    // The scope belongs to this composition, so a reloadForLanguage started here is cancelled if
    // the card leaves composition.
    val scope = rememberCoroutineScope()
    PpCard(padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Language, null, Modifier.size(20.dp), Pp.teal)
            Text(L.languageSetting, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
        // Each pair holds the code compared with L.currentLanguage and a label written in that
        // language, so each label reads the same whichever language is active.
        val langs = listOf("tk" to "Türkmençe", "ru" to "Русский")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            langs.forEach { (code, label) ->
                val selected = L.currentLanguage == code
                // On a tap, L.setLanguage runs synchronously before reloadForLanguage is launched,
                // so the setting has already changed when the reload starts; tapping the option
                // that is already selected still runs both.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) Pp.mintSoft else Color.White)
                        .border(1.5.dp, if (selected) Pp.teal else Pp.line, RoundedCornerShape(12.dp))
                        .selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = {
                                L.setLanguage(code)
                                scope.launch { reloadForLanguage(code) }
                            },
                        )
                        .padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The radio dot is drawn only with a border: selected, a 6 dp teal border on
                    // an 18 dp circle leaves a 6 dp hole (18 − 2 × 6); unselected, it is a thin 2
                    // dp grey ring.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .border(if (selected) 6.dp else 2.dp, if (selected) Pp.teal else Color(0xFF6B7280), CircleShape),
                    )
                    Text(label, color = Pp.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/** Bildirişler kartasy. Iki ýagdaý: bildirişler rugsady we fon işlemegine rugsat.
 *  Ekran her gezek öňe çykanda (RESUMED) bu ýagdaýlar täzeden barlanýar.
 */
@Composable
fun PortalNotificationsCard() {
    // On unsupported platforms the card composes nothing and none of the remembers, effects or
    // requests below are set up.
    if (!DzNotifier.isSupported()) return
    val lifecycleOwner = LocalLifecycleOwner.current
    // Both flags are read once on first composition; after that only the RESUMED refresh and the
    // permission callback change them.
    val allowed = remember { mutableStateOf(DzNotifier.isAllowed()) }
    val unrestricted = remember { mutableStateOf(DzNotifier.isBatteryUnrestricted()) }
    // repeatOnLifecycle runs the refresh every time the owner reaches RESUMED and cancels it when
    // the owner drops below, so coming back from system settings shows the current state; keying
    // on lifecycleOwner restarts this if the owner changes.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { refreshNotificationState(allowed, unrestricted) }
    }
    // The request result is written straight into allowed, so the card updates without waiting for
    // the next resume.
    val requestNotifications = rememberNotificationRequest { allowed.value = it }
    PpCard(padding = PaddingValues(0.dp), gap = 0.dp) {
        Column(modifier = Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 6.dp), verticalArrangement = Arrangement.Top) {
            Text(L.notifyTitle, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            Text(
                text = if (allowed.value) L.notifyStateOn else L.notifyStateOff,
                modifier = Modifier.padding(top = 4.dp),
                color = Pp.muted,
                fontSize = 13.sp,
            )
        }
        // When permission is already granted the tap opens the system settings; otherwise it asks
        // for permission through the request above.
        StatusRow(
            ok = allowed.value,
            text = if (allowed.value) L.notifyAllowed else L.notifyNotAllowed,
            onClick = { if (allowed.value) DzNotifier.openSettings() else requestNotifications() },
        )
        // This row has no result callback: a tap does nothing when already unrestricted, and
        // otherwise the new state shows only after the next RESUMED refresh.
        StatusRow(
            ok = unrestricted.value,
            text = if (unrestricted.value) L.notifyBackgroundOn else L.notifyBackgroundOff,
            onClick = { if (!unrestricted.value) DzNotifier.requestBatteryUnrestricted() },
        )
    }
}

/** Bildiriş kartasyndaky hal setiri. */
@Composable
private fun StatusRow(ok: Boolean, text: String, onClick: () -> Unit) {
    // The divider sits above every row, so it also splits the first row from the header column.
    HorizontalDivider(color = Pp.lineSoft)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ok picks the icon, its tint and the text colour together, so all three always agree.
        Icon(
            imageVector = if (ok) Icons.Filled.CheckBox else Icons.Filled.WarningAmber,
            null,
            Modifier.size(22.dp),
            if (ok) Pp.teal else Color(0xFFD97706),
        )
        Text(
            text,
            color = if (ok) Pp.teal else Pp.warnText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Salgylar kartasy: goşmaça salgylar, paroly çalyşmak, sahypany açmak we (bar bolsa) täzelenmäni barlamak. */
@Composable
fun PortalLinksCard(onChangePassword: () -> Unit, updateController: AppUpdateController, list: List<PortalLink> = emptyList()) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // The list is rebuilt on every composition, in a fixed order: the caller's links first, then
    // change password, open site and, last, the update check.
    val rows = buildList {
        addAll(list)
        add(PortalLink(Icons.Outlined.Key, L.changePassword, onChangePassword))
        add(PortalLink(Icons.Outlined.Public, L.openSite) {
            uriHandler.openUri(ApiConfig.resolveUrl("/Welcome"))
        })
        // The update row exists only where AppUpdater.isSupported() is true, and its label carries
        // AppUpdater.versionName.
        if (AppUpdater.isSupported) {
            add(PortalLink(Icons.Outlined.Download, L.updateCheck(AppUpdater.versionName)) {
                // checkForUpdate runs on the card's scope, so leaving the screen cancels it.
                scope.launch { checkForUpdate(updateController) }
            })
        }
    }
    PpCard(padding = PaddingValues(0.dp), gap = 0.dp) {
        // Dividers go only between rows (index > 0), so none appears above the first row or below
        // the last.
        rows.forEachIndexed { index, link ->
            if (index > 0) HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = Pp.lineSoft)
            LinkRow(link.icon, link.text, link.onClick)
        }
    }
}

/**
 * Draws one link row: the icon sits in a 32 dp rounded tile, and the text takes the remaining
 * width with weight(1f), which pushes the chevron to the end edge. The AutoMirrored chevron flips
 * in right-to-left layouts.
 */
@Composable
private fun LinkRow(icon: ImageVector, text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(Pp.mintSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(20.dp), Pp.teal)
        }
        Text(text, modifier = Modifier.weight(1f), color = Pp.teal, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), Pp.muted)
    }
}

/** Çykmak düwmesi: gyzyl düwme, DzConfirmDialog tassyklamasy bilen. */
@Composable
fun PortalLogoutButton(sessionRepo: SessionRepository) {
    val scope = rememberCoroutineScope()
    // The button only sets this flag; the dialog below is composed while it is true, so nothing
    // happens until the user confirms.
    val confirm = remember { mutableStateOf(false) }
    Button(
        onClick = { confirm.value = true },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626), contentColor = Color.White),
    ) {
        Text(L.logout, fontWeight = FontWeight.Bold)
    }
    if (confirm.value) {
        // The flag is cleared before logoutSession is launched, so the dialog closes at once, and
        // confirming or dismissing both set it back to false.
        DzConfirmDialog(
            title = L.logout,
            message = L.logoutConfirm,
            confirmText = L.logoutConfirmBtn,
            dismissText = L.cancel,
            destructive = true,
            onConfirm = {
                confirm.value = false
                scope.launch { logoutSession(sessionRepo) }
            },
            onDismiss = { confirm.value = false },
        )
    }
}
