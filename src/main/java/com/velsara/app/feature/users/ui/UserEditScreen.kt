/*
 * Shows a form that creates a new user or edits an existing one, and saves it through the
 * repository. A LaunchedEffect keyed on reloadKey loads the role list and, in edit mode, the
 * user's detail into remembered state. Every field edit replaces the whole form DTO with a copy,
 * so each recomposition re-derives the validation messages from current state. Pressing save sets
 * submitted, checks those messages, then runs saveUser in a coroutine. On success it shows a
 * message and calls onBack; on failure it shows an inline alert.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.decodeImage
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.feature.users.data.RoleItem
import com.velsara.app.feature.users.data.UserDetailDto
import com.velsara.app.feature.users.data.UsersRepository
import kotlinx.coroutines.launch

private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/**
 * A userId of null, or of zero or below, means create mode. onBack is called from the top bar and
 * after a successful save.
 */
@Composable
fun UserEditScreen(userId: Int?, repository: UsersRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // A userId of 0 or below is treated the same as null, so the screen opens in create mode.
    val isEdit = userId != null && userId > 0

    // The form starts with canManageTeams = true, so create mode shows the team card. In edit mode
    // the loaded DTO replaces it and its own flag decides.
    var form by remember { mutableStateOf(UserDetailDto(canManageTeams = true)) }
    var allRoles by remember { mutableStateOf<List<RoleItem>>(emptyList()) }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var currentPassword by remember { mutableStateOf("") }
    // Holds the email as loaded, so an email change can be detected for the current-password rule;
    // in create mode it stays empty.
    var loadedEmail by remember { mutableStateOf("") }
    // Holds only a newly picked file; null means the existing avatarUrl is kept and shown.
    var avatar by remember { mutableStateOf<PickedFile?>(null) }
    // Starts true, so only the spinner is shown until the first load finishes.
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    var submitted by remember { mutableStateOf(false) }
    // Incrementing this restarts the loading effect below.
    var reloadKey by remember { mutableStateOf(0) }
    // Files over 10 * 1024 * 1024 = 10,485,760 bytes are rejected with a message, and avatar keeps
    // its previous value.
    val pickAvatar = rememberSingleFilePicker(DzPickType.IMAGE) { file ->
        if (file.bytes.size > 10 * 1024 * 1024) DzMessenger.show("Surat 10MB-dan uly bolmaly däl") else avatar = file
    }

    // Runs on first composition and again each time reloadKey changes. A failed role load leaves
    // allRoles as it was and does not set loadError; only a failed detail load leads to the error
    // state.
    LaunchedEffect(reloadKey) {
        loadError = null
        repository.getRoles().onSuccess { allRoles = it }
        if (isEdit) {
            // isEdit already guarantees userId is non-null here. loadedEmail is set together with
            // form, so the change check starts from the loaded email.
            repository.getUserDetail(userId!!).onSuccess { it ->
                form = it
                loadedEmail = it.email
            }.onFailure { loadError = it.message ?: "Ulanyjy ýüklenmedi" }
        }
        // Cleared on both success and failure, so the when below then picks either the error state
        // or the form.
        loading = false
    }

    // The blank check comes first, so an empty field gets the required message rather than the
    // format message. The format is checked on the trimmed text.
    val emailErr = if (form.email.isBlank()) "Email hökmanydyr" else if (!emailRegex.matches(form.email.trim())) "Dogry email salgysyny giriziň" else null
    // In edit mode an empty password means no change, so only 1 to 5 characters is an error. In
    // create mode anything under 6, including empty, is an error.
    val pwErr = if (isEdit) {
        if (password.isNotEmpty() && password.length < 6) "Iň az 6 simwol" else null
    } else {
        if (password.length < 6) "Iň az 6 simwol" else null
    }
    // Checked when a new password is typed or in create mode. In edit mode with both fields empty,
    // no error results; with password "abcdef" and confirm "abcdeg", it fails.
    val pwConfirmErr = if ((password.isNotEmpty() || !isEdit) && confirm != password) "Parollar gabat gelmeýär" else null
    // True only when editing and the loaded user is marked as the current user.
    val selfEditing = isEdit && form.isCurrentUser
    // Changing the own email or password requires the current password.
    val passwordEdit = password.isNotEmpty() || !form.email.trim().equals(loadedEmail.trim(), ignoreCase = true)
    val curPwErr = if (selfEditing && currentPassword.isBlank() && passwordEdit) "Häzirki parolyňyzy giriziň" else null

    // Field errors are only shown after the first save attempt.
    fun fe(invalid: Boolean, msg: String?): String? = if (submitted && invalid) msg else null

    // The subtitle is built from the live form, so it follows edits to the names and email. trim
    // only strips spaces at the outer ends.
    Scaffold(
        topBar = {
            DzTopBar(
                title = if (isEdit) "Ulanyjyny üýtgetmek" else "Täze ulanyjy",
                subtitle = if (isEdit) "${form.lastName} ${form.firstName} (${form.email})".trim() else null,
                onBack = onBack,
            )
        },
    ) { padding ->
        when {
            // Shown until the load effect finishes.
            loading -> DzLoadingBox(Modifier.padding(padding))
            // Retry sets loading back to true and bumps reloadKey, so the spinner shows while the
            // effect runs again.
            loadError != null -> DzErrorState(loadError!!, modifier = Modifier.padding(padding)) { loading = true; reloadKey++ }
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Holds the failure message from the last save; it is cleared when a new save
                // starts.
                if (error != null) DzAlert(error!!, AlertType.ERROR)

                DzCard {
                    DzFormSectionTitle("Esasy maglumatlar (General Information)", Icons.Filled.Badge)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each change copies the form with one field replaced, which triggers
                        // recomposition and fresh validation.
                        DzInput(
                            value = form.lastName,
                            onValueChange = { v: String -> form = form.copy(lastName = v) },
                            label = "Familýasy (Last Name)",
                            placeholder = "Mysal üçin: Amanow",
                            error = fe(form.lastName.isBlank(), "Hökmany"),
                            required = true,
                        )
                        DzInput(
                            value = form.firstName,
                            onValueChange = { v: String -> form = form.copy(firstName = v) },
                            label = "Ady (First Name)",
                            placeholder = "Mysal üçin: Batyr",
                            error = fe(form.firstName.isBlank(), "Hökmany"),
                            required = true,
                        )
                        // A null patronymic is shown as empty. Once the user types, an empty
                        // string is stored instead of null.
                        DzInput(
                            value = form.patronymic ?: "",
                            onValueChange = { v: String -> form = form.copy(patronymic = v) },
                            label = "Atasynyň ady (Patronymic)",
                            placeholder = "Mysal üçin: Orazowič",
                        )
                        DzInput(
                            value = form.nickname ?: "",
                            onValueChange = { v: String -> form = form.copy(nickname = v) },
                            label = "Lakam / Nickname",
                            placeholder = "Mysal üçin: Batyr",
                        )
                        // The raw text is stored while typing; trimming happens only for
                        // validation and in the saved DTO.
                        DzInput(
                            value = form.email,
                            onValueChange = { v: String -> form = form.copy(email = v) },
                            label = "Email (Login)",
                            placeholder = "Mysal üçin: user@company.example",
                            keyboardType = KeyboardType.Email,
                            error = fe(emailErr != null, emailErr),
                            required = true,
                        )
                        DzInput(
                            value = form.job ?: "",
                            onValueChange = { v: String -> form = form.copy(job = v) },
                            label = "Wezipesi / Hünäri (Job)",
                            placeholder = "Mysal üçin: Matematika mugallymy",
                        )
                    }
                }

                DzCard {
                    DzFormSectionTitle("Howpsuzlyk / Parol (Security)", Icons.Filled.Lock)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Shown only when editing one's own account; its value is sent to saveUser
                        // only in that case as well.
                        if (selfEditing) {
                            DzInput(
                                value = currentPassword,
                                onValueChange = { v: String -> currentPassword = v },
                                label = "Häzirki parol (email ýa-da parol üýtgedilende hökmany)",
                                placeholder = "Häzirki parolyňyz",
                                keyboardType = KeyboardType.Password,
                                visualTransformation = PasswordVisualTransformation(),
                                error = fe(curPwErr != null, curPwErr),
                            )
                        }
                        // Marked required only in create mode, matching the pwErr rule.
                        DzInput(
                            value = password,
                            onValueChange = { v: String -> password = v },
                            label = if (isEdit) "Täze parol (New Password)" else "Parol (Password)",
                            placeholder = if (isEdit) "Täze parol (iň az 6 simwol)" else "Iň az 6 simwol",
                            keyboardType = KeyboardType.Password,
                            visualTransformation = PasswordVisualTransformation(),
                            error = fe(pwErr != null, pwErr),
                            required = !isEdit,
                        )
                        DzInput(
                            value = confirm,
                            onValueChange = { v: String -> confirm = v },
                            label = if (isEdit) "Täze paroly tassyklaň (Confirm)" else "Paroly tassyklaň (Confirm Password)",
                            placeholder = if (isEdit) "Täze paroly gaýtadan ýazyň" else "Paroly gaýtadan ýazyň",
                            keyboardType = KeyboardType.Password,
                            visualTransformation = PasswordVisualTransformation(),
                            error = fe(pwConfirmErr != null, pwConfirmErr),
                            required = !isEdit,
                        )
                    }
                }

                // The card is hidden only when the form belongs to the current user and no roles
                // were loaded. Checking a role adds its name to form.roles and unchecking removes
                // it; matching is by name.
                if (!(form.isCurrentUser && allRoles.isEmpty())) DzCard {
                    DzFormSectionTitle("Hukuklary (System Roles)", Icons.Filled.Key)
                    allRoles.forEach { r ->
                        DzCheckboxRow(
                            label = r.name,
                            checked = form.roles.contains(r.name),
                            onCheckedChange = { c -> form = form.copy(roles = if (c) form.roles + r.name else form.roles - r.name) },
                        )
                    }
                }

                DzCard {
                    DzFormSectionTitle("Suraty (Profile Avatar)", Icons.Filled.Image)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The decode is remembered per avatar, so it reruns only when a new file
                        // is picked. A null result falls back to the remote avatar.
                        val bitmap = remember(avatar) { avatar?.bytes?.let { decodeImage(it) } }
                        if (bitmap != null) {
                            Image(
                                bitmap = bitmap,
                                contentDescription = null,
                                modifier = Modifier.size(84.dp).clip(CircleShape),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            DzRemoteImage(form.avatarUrl, Modifier.size(84.dp).clip(CircleShape))
                        }
                        Column(
                            modifier = Modifier.padding(start = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // The label reflects whether any avatar exists, either remote or newly
                            // picked.
                            DzButton(
                                text = if (form.avatarUrl != null || avatar != null) "Suraty çalyş" else "Surat saýla",
                                onClick = pickAvatar,
                                leadingIcon = Icons.Filled.Upload,
                            )
                            // Cancel only drops the pending pick, so the preview returns to
                            // avatarUrl.
                            if (avatar != null) {
                                DzButton(
                                    text = "Ýatyr",
                                    onClick = { avatar = null },
                                    ghost = true,
                                )
                            }
                            Text(".jpg, .png, .webp · iň köp 10 MB", color = DzMuted, fontSize = 11.sp)
                        }
                    }
                }

                // The same canManageTeams flag is passed as includeTeams on save, so team settings
                // are sent only when this card is shown.
                if (form.canManageTeams) DzCard {
                    DzFormSectionTitle("Saýtda we komandada görkezilişi", Icons.Filled.Groups)
                    DzSwitchRow(
                        label = "Komandada görkez (Show on Teams)",
                        checked = form.showOnTeams,
                        onCheckedChange = { v -> form = form.copy(showOnTeams = v) },
                    )
                    // The range 0 to 999 is handed to the input component.
                    DzNumberInput(
                        label = "Tertip belgisi (Team Order)",
                        value = form.teamOrder,
                        onValueChange = { n -> form = form.copy(teamOrder = n) },
                        min = 0,
                        max = 999,
                    )
                }

                // submitted is set before the check, so every field error appears in the same
                // recomposition as the summary message.
                DzButton(
                    text = "Ýatda sakla",
                    onClick = {
                        submitted = true
                        if (form.lastName.isBlank() || form.firstName.isBlank() || emailErr != null || pwErr != null || pwConfirmErr != null || curPwErr != null) {
                            // A field error stops the save here, so the repository is never called
                            // with invalid input.
                            DzMessenger.show("Hökmany meýdançalary dogry dolduryň")
                        } else {
                            // saving is set before launching so the button shows its loading
                            // state, and the old alert is cleared.
                            saving = true; error = null
                            scope.launch {
                                // The email is trimmed and a blank password is sent as null, so in
                                // edit mode an empty field means no password change. The current
                                // password is sent only when self-editing.
                                repository.saveUser(
                                    id = userId,
                                    dto = form.copy(email = form.email.trim()),
                                    password = password.ifBlank { null },
                                    confirmPassword = confirm,
                                    currentPassword = if (selfEditing) currentPassword else null,
                                    includeTeams = form.canManageTeams,
                                    avatar = avatar,
                                ).onSuccess {
                                    // The success message depends on the mode, then the screen is
                                    // left through onBack.
                                    DzMessenger.show(if (isEdit) "Ulanyjy üýtgedildi" else "Täze ulanyjy goşuldy")
                                    onBack()
                                }.onFailure { error = it.message ?: "Ýatda saklap bolmady" }
                                // Runs after either outcome, so the button leaves its loading
                                // state even after a failure.
                                saving = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    loading = saving,
                )
                // Adds extra space below the save button at the end of the scrolling column.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
