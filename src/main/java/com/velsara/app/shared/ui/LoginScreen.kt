/*
 * Renders the sign-in screen and sends the entered identifier, password and remember-me flag to
 * the session repository, calling onLoginSuccess only when the result succeeds. The local submit
 * function first validates the fields, then launches the login on the screen's coroutine scope and
 * maps each ApiError subtype to a message in the error panel. A password-not-set error turns that
 * panel into a recovery prompt whose button, like the SMS link below the form, opens
 * PasswordSmsRecoverySheet. Five taps on the round header open a dialog that changes or resets the
 * ApiConfig base URL. All flags live in remembered Compose state shared by submit, the form and
 * the overlays.
 */
package com.velsara.app.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.session.LoginRequest
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzSocialLinks
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.student.data.StudentPortalRepository
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The two portal repositories default to Koin injection and are used only to pass on to the
 * recovery sheet, never by the login itself.
 */
@Composable
fun LoginScreen(
    sessionRepo: SessionRepository,
    studentRepo: StudentPortalRepository = koinInject(),
    parentRepo: ParentPortalRepository = koinInject(),
    onLoginSuccess: () -> Unit
) {
    // Coroutines started here by submit, the language buttons and the server dialog are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // The identifier may be an email or another login name; the email format check applies only
    // when it contains '@'.
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Defaults to checked and is sent as the third LoginRequest argument.
    var rememberMe by remember { mutableStateOf(true) }
    var passwordVisible by remember { mutableStateOf(false) }
    // Blocks a second submit while a request is running and drives the login button's loading
    // state and label.
    var isLoading by remember { mutableStateOf(false) }
    
    // Field errors are cleared as soon as the matching field is edited, while errorMessage stays
    // until the next submit.
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Both flags are set by the password-not-set errors; recoveryIsParent is also set from the
    // identifier prefix by the SMS link and picks the sheet's starting role.
    var isPasswordNotSet by remember { mutableStateOf(false) }
    var recoveryIsParent by remember { mutableStateOf(false) }
    
    // 1. STATE FOR SHEET
    var showRecoverySheet by remember { mutableStateOf(false) }
    
    // Server override dialog
    var showServerDialog by remember { mutableStateOf(false) }
    // Read only on first composition, so the header tap handler refreshes it from ApiConfig each
    // time the dialog opens.
    var baseUrlInput by remember { mutableStateOf(ApiConfig.baseUrl) }
    // Counts taps across recompositions with no time limit; it resets only when it reaches five.
    var tapCount by remember { mutableStateOf(0) }

    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // Attached to the password field so the Next key on the identifier field moves focus there.
    val passwordFocusRequester = remember { FocusRequester() }

    // Shared by the password field's Done key and the login button, so both go through the same
    // validation and the same isLoading guard.
    fun submit() {
        // Strict Validation
        val trimmed = identifier.trim()
        // For example, blank input gives emailRequired, "a@b" has no dot after '@' and gives
        // emailInvalid, and "student01" has no '@' and passes.
        emailError = when {
            trimmed.isBlank() -> L.emailRequired
            // The pattern needs exactly one '@', no whitespace, and a dot in the part after '@'
            // with text on both sides of that dot.
            trimmed.contains('@') && !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(trimmed) -> L.emailInvalid
            else -> null
        }
        passwordError = if (password.isBlank()) L.passwordRequired else null

        // Both errors are set before this return, so an empty form marks both fields at once; the
        // isLoading check comes after validation so a double tap still cannot send twice.
        if (emailError != null || passwordError != null || isLoading) return
        
        // Clearing focus hides the keyboard before the request starts.
        focusManager.clearFocus()
        isLoading = true
        // Resetting these hides the old panel and its SMS button while the new attempt runs.
        errorMessage = null
        isPasswordNotSet = false
        
        scope.launch {
            // The identifier is trimmed again, but the password is sent exactly as typed, so
            // leading or trailing spaces stay part of it.
            val result = sessionRepo.login(LoginRequest(identifier.trim(), password, rememberMe))
            // Cleared before branching so the button recovers on success and on every error path.
            isLoading = false
            if (result.isSuccess) onLoginSuccess()
            else {
                // Kotlin takes the first matching branch, so the specific ApiError subtypes must
                // stay above the general ApiError case; any other exception shows the network
                // error.
                when (val error = result.exceptionOrNull()) {
                    is ApiError.PasswordNotSet -> {
                        isPasswordNotSet = true
                        recoveryIsParent = false
                        // The details from the error become the panel text under the
                        // password-not-set title.
                        errorMessage = error.details
                    }
                    is ApiError.ParentPasswordNotSet -> {
                        isPasswordNotSet = true
                        recoveryIsParent = true
                        errorMessage = error.details
                    }
                    is ApiError.Locked -> errorMessage = L.lockedOut
                    is ApiError.Unauthorized -> errorMessage = L.invalidCredentials
                    is ApiError.Server -> errorMessage = error.details.ifBlank { L.invalidCredentials }
                    is ApiError -> errorMessage = error.message ?: L.invalidCredentials
                    else -> errorMessage = L.networkError
                }
            }
        }
    }

    // System-bar and IME padding keep the scrolling column above the keyboard and out from under
    // the status and navigation bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .imePadding()
    ) {
        // Centered arrangement applies only while the content fits; once it is taller than the
        // screen the column scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Language selector — always visible at the top
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Tapping a code applies it through L.setLanguage at once and persists it in the
                // background through syncLanguage.
                listOf("tk" to "TM", "ru" to "RU").forEach { (code, label) ->
                    TextButton(onClick = {
                        L.setLanguage(code)
                        scope.launch { syncLanguage(code) }
                    }) {
                        // The active language is shown bold in the brand color, the other one in
                        // the muted color.
                        Text(
                            label,
                            color = if (L.currentLanguage == code) DzTeal else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = if (L.currentLanguage == code) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }

            // Brand header — tapping it 5 times opens the server dialog
            Surface(
                modifier = Modifier
                    .size(72.dp)
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                        // For example, taps one to four only count up; the fifth sets the count
                        // back to zero and opens the dialog.
                        tapCount++
                        if (tapCount >= 5) {
                            tapCount = 0
                            // Reloaded here because the remembered input may hold an unsaved edit
                            // or a value from before a Save or Reset.
                            baseUrlInput = ApiConfig.baseUrl
                            showServerDialog = true
                        }
                    },
                color = DzTeal,
                shape = CircleShape
            ) {}
            Spacer(Modifier.height(12.dp))
            Text(L.brandName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
            // The three motto parts are joined with a middle dot between them.
            Text(L.motto1 + " · " + L.motto2 + " · " + L.motto3,
                color = DzTeal, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
            Text(L.brandTagline, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
            Spacer(Modifier.height(24.dp))

            // Title
            Text(L.loginTitle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
            Text(L.loginWelcome, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(24.dp))

            // Error / Action Panel
            if (!errorMessage.isNullOrBlank()) {
                // The panel appears only for a non-blank errorMessage, so a password-not-set error
                // with blank details shows neither the title nor the SMS button.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = DzRed.copy(alpha = 0.1f)
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (isPasswordNotSet) {
                            Text(L.passwordNotSetTitle, color = DzRed, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        }
                        // The elvis fallback is needed because a delegated state property cannot
                        // be smart-cast after the null check above.
                        Text(errorMessage ?: "", color = DzRed, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                        
                        // Shown only for password-not-set errors; the sheet then opens on the role
                        // chosen by that error's type.
                        if (isPasswordNotSet) {
                            DzButton(L.getPasswordViaSms, icon = Icons.Default.Sms, onClick = { 
                                // 2. TRIGGER SHEET
                                showRecoverySheet = true 
                            }, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            // Form Fields
            OutlinedTextField(
                value = identifier,
                onValueChange = { identifier = it; emailError = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(L.email) },
                placeholder = { Text("name@example.com") },
                leadingIcon = { Icon(Icons.Default.Person, null) },
                supportingText = emailError?.let { message -> { Text(message, color = DzRed) } },
                isError = emailError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { passwordFocusRequester.requestFocus() }),
                singleLine = true,
                shape = RoundedCornerShape(8.dp)
            )
            Spacer(Modifier.height(16.dp))

            // Password Field
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; passwordError = null },
                modifier = Modifier.fillMaxWidth().focusRequester(passwordFocusRequester),
                label = { Text(L.password) },
                leadingIcon = { Icon(Icons.Default.Lock, null) },
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        // The icon shows the action a tap will take: crossed-out while the
                        // password is visible, open while it is hidden.
                        Icon(if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility, null)
                    }
                },
                supportingText = passwordError?.let { message -> { Text(message, color = DzRed) } },
                isError = passwordError != null,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                singleLine = true,
                shape = RoundedCornerShape(8.dp)
            )
            Spacer(Modifier.height(12.dp))

            // Remember Me
            Row(
                modifier = Modifier.fillMaxWidth().clickable { rememberMe = !rememberMe },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The row's clickable and the checkbox both toggle the same flag, so tapping the
                // label works too.
                Checkbox(
                    checked = rememberMe,
                    onCheckedChange = { rememberMe = it },
                    colors = CheckboxDefaults.colors(checkedColor = DzTeal)
                )
                Text(L.rememberMe, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(24.dp))

            // Login Button
            DzButton(if (isLoading) L.loggingIn else L.loginSubmit, loading = isLoading, onClick = { submit() },
                modifier = Modifier.fillMaxWidth().height(48.dp))

            Spacer(Modifier.height(12.dp))

            // The role is guessed from a case-insensitive prefix: "PR_12" picks parent, "st_9"
            // picks student, and any other identifier keeps the previous choice.
            TextButton(onClick = {
                val id = identifier.trim()
                if (id.startsWith("pr_", ignoreCase = true)) {
                    recoveryIsParent = true
                } else if (id.startsWith("st_", ignoreCase = true)) {
                    recoveryIsParent = false
                }
                showRecoverySheet = true
            }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Sms, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
                Text(L.smsRecoveryTitle, color = DzTeal, fontWeight = FontWeight.SemiBold)
            }

            // The registration page is resolved against the current API base URL and opened
            // outside the app by the URI handler.
            TextButton(onClick = { uriHandler.openUri(ApiConfig.resolveUrl("/Welcome")) }) {
                Text(L.haveNoAccount, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(8.dp))

            DzSocialLinks()
            Spacer(Modifier.height(24.dp))
        }
    }

    // 3. RENDER SHEET
    if (showRecoverySheet) {
        // Prefill the phone only when the identifier holds at least 8 digits
        val initialPhone = remember(identifier) {
            // For example, "+993 65 12 34 56" has eleven digits and is copied trimmed with its
            // spaces kept, while "st_1234" has four and leaves the phone empty.
            if (identifier.filter { it.isDigit() }.length >= 8) identifier.trim() else ""
        }
        // The sheet reads these values only when it is first composed, and closing it drops its
        // state, so every opening starts fresh from the current identifier and role.
        PasswordSmsRecoverySheet(
            initialPhone = initialPhone,
            initialIsParent = recoveryIsParent,
            studentRepo = studentRepo,
            parentRepo = parentRepo,
            onClose = { showRecoverySheet = false }
        )
    }

    // Server override dialog
    if (showServerDialog) {
        AlertDialog(
            onDismissRequest = { showServerDialog = false },
            title = { Text("Server Settings") },
            text = {
                Column {
                    // Turkmen text is shown when L.isTurkmen is true; otherwise the prompt is in
                    // Russian.
                    Text(
                        if (L.isTurkmen) "API serweriniň salgysyny giriziň (bellenen: https://portal.example):"
                        else "Введите адрес API сервера (по умолчанию: https://portal.example):",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = baseUrlInput,
                        onValueChange = { baseUrlInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (baseUrlInput.isNotBlank()) {
                        // Blank input is ignored, but the dialog closes either way; a saved URL
                        // takes effect through ApiConfig and is persisted in the background by
                        // syncBaseUrl.
                        ApiConfig.setCustomBaseUrl(baseUrlInput)
                        scope.launch { syncBaseUrl() }
                    }
                    showServerDialog = false
                }) { Text("Save") }
            },
            dismissButton = {
                Row {
                    // Reset restores the default configuration, writes the default address into
                    // the field and persists it before closing.
                    TextButton(onClick = {
                        ApiConfig.resetToDefault()
                        baseUrlInput = "https://portal.example"
                        scope.launch { syncBaseUrl() }
                        showServerDialog = false
                    }) { Text("Reset") }
                    // Cancel leaves ApiConfig untouched; the discarded text is replaced from
                    // ApiConfig the next time the dialog opens.
                    TextButton(onClick = { showServerDialog = false }) { Text(L.cancel) }
                }
            }
        )
    }
}

/**
 * Thin suspend wrappers so the click handlers can launch saveLanguage and saveServerUrl on the
 * screen's scope.
 */
private suspend fun syncLanguage(code: String) { saveLanguage(code) }
private suspend fun syncBaseUrl() { saveServerUrl() }

/**
 * Collects a phone number and a student or parent role, sends the request through requestSmsCode,
 * and after a non-blank success message switches to showing only the subtitle and the success
 * alert.
 */
@Composable
private fun PasswordSmsRecoverySheet(
    initialPhone: String,
    initialIsParent: Boolean,
    studentRepo: StudentPortalRepository,
    parentRepo: ParentPortalRepository,
    onClose: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Seeded once from the parameters; later changes to initialPhone or initialIsParent do not
    // reset these while the sheet stays open.
    var phone by remember { mutableStateOf(initialPhone) }
    var isParent by remember { mutableStateOf(initialIsParent) }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Once non-null it puts the sheet into its finished state, removing the confirm action, its
    // label, the role chips and the phone input.
    var successMessage by remember { mutableStateOf<String?>(null) }

    DzFormSheet(
        title = L.smsRecoveryTitle,
        onDismiss = onClose,
        onConfirm = if (successMessage == null) {
            {
                // Uses the same trimmed length of eight as isConfirmEnabled, so "1234567" gives
                // phoneRequired, yet the untrimmed phone is what gets sent; blank results map to
                // null and isLoading is cleared only after both are set.
                if (phone.trim().length < 8) error = L.phoneRequired
                else { error = null; isLoading = true; scope.launch { requestSmsCode(studentRepo, parentRepo, isParent, phone).let { (ok, err) -> successMessage = ok.ifBlank { null }; error = err.ifBlank { null }; isLoading = false } } }
            }
        } else null,
        confirmLabel = if (successMessage == null) L.sendSms else null,
        isLoading = isLoading,
        isConfirmEnabled = phone.trim().length >= 8 && successMessage == null,
        cancelLabel = L.cancel
    ) {
        // Chips are hidden after success because the role can no longer change the sent request.
        if (successMessage == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // Switching role clears any error left from a request made for the other role.
                FilterChip(selected = !isParent, onClick = { isParent = false; error = null },
                    label = { Text(L.studentLabel) }, modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = DzTeal, selectedLabelColor = Color.White))
                FilterChip(selected = isParent, onClick = { isParent = true; error = null },
                    label = { Text(L.parentLabel) }, modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = DzTeal, selectedLabelColor = Color.White))
            }
        }
        // The subtitle follows the selected role in both the input and success states.
        Text(if (isParent) L.parentSmsRecoverySubtitle else L.smsRecoverySubtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        if (!error.isNullOrBlank()) {
            // The non-null assertion holds because the line above checked the value; delegated
            // state cannot be smart-cast.
            DzAlert(error!!, AlertType.ERROR)
        }
        if (!successMessage.isNullOrBlank()) {
            DzAlert(successMessage!!, AlertType.SUCCESS)
        } else {
            // Editing the number clears the error so a stale failure does not stay under the new
            // input.
            DzInput(phone, { phone = it; error = null }, L.phoneNumber,
                placeholder = "+99365XXXXXX", required = true, keyboardType = KeyboardType.Phone, leadingIcon = Icons.Default.Phone)
        }
    }
}

/** Runs [requestPasswordSmsRecovery] for one role and returns its (success, error) messages. */
private suspend fun requestSmsCode(studentRepo: StudentPortalRepository, parentRepo: ParentPortalRepository, isParent: Boolean, phone: String): Pair<String, String> {
    // requestPasswordSmsRecovery reports through MutableState holders, so fresh holders are passed
    // in and read after it returns; any result it leaves unset stays an empty string.
    val success = mutableStateOf("")
    val error = mutableStateOf("")
    // The role and phone are wrapped in new state objects, so only the success and error holders
    // are read back afterwards.
    requestPasswordSmsRecovery(parentRepo, studentRepo, mutableStateOf(isParent), mutableStateOf(phone), success, error, mutableStateOf(true))
    return success.value to error.value
}
