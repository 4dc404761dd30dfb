/*
 * Renders a scrollable Compose form for creating or editing one student, with all editable values
 * held in a single StudentEditDto state that each input replaces with a modified copy. A
 * LaunchedEffect keyed on studentId and reloadKey loads lookups and options, fills defaults for
 * new records, and fetches an existing student when one is given, while the loading and loadError
 * flags decide whether the form is drawn at all. A second effect keyed on the parent last name
 * runs a debounced parent search, and choosing a result copies that parent's details into the DTO.
 * Saving validates with validateStudent; a draft reports -1 through onSaved, and otherwise the DTO
 * and any picked image go to StudentsRepository.saveStudent and repository errors become alert
 * text.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.decodeImage
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTealContainer
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.ParentSearchItem
import com.velsara.app.feature.students.data.StudentEditDto
import com.velsara.app.feature.students.data.StudentOptions
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The parameters pick the mode: a non-null studentId with no initialDraftDto loads that student
 * from the server, while initialDraftDto seeds the form and skips both the new-record defaults and
 * the server fetch. isDraft hides the top bar and makes save stop after validation. onSaved gets
 * studentId when it was supplied, the server's savedId for a new record, or -1 in draft mode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentEditScreen(
    contentPadding: PaddingValues,
    studentId: Int? = null,
    isDraft: Boolean = false,
    initialDraftDto: StudentEditDto? = null,
    onSaved: (Int) -> Unit = {}
) {
    // Remembered so the same repository instance serves every recomposition of this screen instead
    // of a new one being built on each pass.
    val repository = remember { StudentsRepository() }
    // Tied to the composition, so save and parent-fetch coroutines launched from click handlers
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Editor State
    var dto by remember { mutableStateOf(initialDraftDto ?: StudentEditDto()) }
    // Starts true so the first frame shows the loading box until the load effect finishes.
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Bumped by the retry action to run the initial load again
    var reloadKey by remember { mutableStateOf(0) }
    // Falls back to EMPTY whenever preload fails, so a lookup failure never blocks the form.
    var locals by remember { mutableStateOf(StudentLocalLookups.EMPTY) }
    var options by remember { mutableStateOf(StudentOptions()) }
    
    // Parent lookup state
    var parentLastName by remember { mutableStateOf(dto.parentLastName) }
    // Parent suggestions. The dropdown under the last-name field is drawn only while this list is
    // non-empty.
    var parentResults by remember { mutableStateOf<List<ParentSearchItem>>(emptyList()) }
    // True while a chosen parent's details are being fetched. The search effect checks it and
    // skips the lookup while it is set.
    var parentSelecting by remember { mutableStateOf(false) }
    var parentSelectError by remember { mutableStateOf<String?>(null) }

    // Drives the loading indicator on the submit button.
    var saving by remember { mutableStateOf(false) }
    var saveFlag by remember { mutableStateOf(false) }
    // Shown as an error alert at the top of the form. Cleared at the start of every save attempt.
    var alertError by remember { mutableStateOf<String?>(null) }
    // Set on the first failed validation and not reset here, so after that every field error
    // updates live as the user edits.
    var showErrors by remember { mutableStateOf(false) }

    // Image Picker launcher wrapper
    var pickedFile by remember { mutableStateOf<PickedFile?>(null) }
    // The file handed to this callback becomes pickedFile, which drives the preview and is sent
    // with the next save.
    val launchPicker = rememberImagePicker { file ->
        pickedFile = file
    }

    // Load initialization
    LaunchedEffect(studentId, reloadKey) {
        // Reset here as well as in the retry handler, so a re-run caused by a studentId change
        // also shows the loader and drops any earlier error.
        loading = true
        loadError = null
        // Lookups load first and their result is read with getOrNull, so a failure only leaves the
        // EMPTY lookups.
        val localsRes = repository.preload()
        locals = localsRes.getOrNull() ?: StudentLocalLookups.EMPTY
        
        // If options fail to load, the default StudentOptions stay, no defaults are filled in, and
        // loading still continues below.
        val optsRes = repository.fetchOptions()
        optsRes.onSuccess { opts ->
            options = opts
            // New-record defaults apply only when there is no draft. Only blank fields are filled,
            // so values already in dto survive a retry. For an existing student they are filled
            // and then replaced by the fetched record.
            if (initialDraftDto == null) {
                // Default enrollments/payments if new student
                dto = dto.copy(
                    enrollmentDate = if (dto.enrollmentDate.isBlank()) DzDates.todayDefault() else dto.enrollmentDate,
                    nextPaymentDate = if (dto.nextPaymentDate.isBlank()) DzDates.todayDefault() else dto.nextPaymentDate,
                    enrollmentMonthlyFee = if (dto.enrollmentMonthlyFee.isBlank()) {
                        // Takes characters 5 and 6 of toYmd's result as the month, which is the MM
                        // part of a yyyy-MM-dd string. A result shorter than 7 characters would
                        // make substring throw.
                        val month = DzDates.toYmd(DzDates.todayDefault()).substring(5, 7)
                        // Fee choice: the first fee whose effectiveMonth equals the current month,
                        // otherwise the first fee in the list, otherwise an empty string. With
                        // fees for months "01" and "09" and month "09", the second fee is used;
                        // with month "05", the first one is used.
                        opts.monthlyFees.firstOrNull { it.effectiveMonth == month }?.fee
                            ?: opts.monthlyFees.firstOrNull()?.fee ?: ""
                    } else dto.enrollmentMonthlyFee
                )
                // Preselects the first document series when none is chosen yet, so the select does
                // not open on its placeholder.
                if (opts.documentSeries.isNotEmpty() && dto.documentSeriesId == null) {
                    dto = dto.copy(documentSeriesId = opts.documentSeries.first().id)
                }
                // Same defaulting for the enrollment fee id: first entry, only when feeId is still
                // null.
                if (opts.enrollmentFees.isNotEmpty() && dto.feeId == null) {
                    dto = dto.copy(feeId = opts.enrollmentFees.first().id)
                }
            } else {
                // Draft branch. It resets the search field to the draft's parent last name on
                // every successful options load, including retries. This also starts a parent
                // search for that name.
                parentLastName = initialDraftDto.parentLastName
            }
        }
        
        // Only a server-backed edit fetches the record, and the fetched DTO replaces the whole
        // state, defaults included. Both outcomes clear loading. A failure stores the message so
        // the error state with retry is shown instead of the form.
        if (studentId != null && initialDraftDto == null) {
            repository.fetchStudent(studentId).onSuccess {
                dto = it
                parentLastName = it.parentLastName
                loading = false
            }.onFailure {
                loadError = it.message
                loading = false
            }
        } else {
            loading = false
        }
    }

    // Debounced search for Parent lookup
    LaunchedEffect(parentLastName) {
        // While a selected parent is being applied, the search is skipped so the list cleared
        // after selection is not filled again.
        if (parentSelecting) {
            delay(300)
            return@LaunchedEffect
        }
        // Debounce: each change to parentLastName restarts this effect and cancels a pending
        // delay, so only a value left unchanged for 300 ms is searched. Typing three letters
        // quickly searches just the three-letter value. Fewer than 2 characters clears the list at
        // once. A failed search keeps the previous results.
        if (parentLastName.length >= 2) {
            delay(300)
            repository.searchParents(parentLastName).onSuccess { parentResults = it }
        } else {
            parentResults = emptyList()
        }
    }

    // Error text for a field, shown only once validation has been requested
    fun err(invalid: Boolean, message: String): String? = if (showErrors && invalid) message else null

    // Save execution
    fun save() {
        // Runs validation and the network call in the composition scope. The saving flag stays
        // true until a result or a validation stop, and the button shows its loading state in that
        // time.
        scope.launch {
            saving = true
            alertError = null
            // Only whether the set is empty matters here. The per-field messages come from err()
            // calls that repeat the same conditions inline.
            val v = validateStudent(dto)
            if (v.isNotEmpty()) {
                // Turns on the inline field errors so the red fields named in the alert become
                // visible.
                showErrors = true
                saving = false
                alertError = "Käbir meýdançalar boş ýa-da nädogry girizilen. Gyzyl bilen bellenen meýdançalary barlaň."
                return@launch
            }

            // Draft mode: nothing is sent to the server
            if (isDraft) {
                // Draft mode still validates, but no record is created, so -1 is reported as the
                // id.
                saving = false
                onSaved(-1)
                return@launch
            }

            // Live edit / enrollment mode
            val res = repository.saveStudent(dto, pickedFile, true)
            // Cleared before the result is inspected, so the button stops loading on both success
            // and failure.
            saving = false
            res.onSuccess {
                // The server's flag is kept in state and also decides the forced lookup refresh
                // below.
                saveFlag = it.saveFlag
                // Refresh the cached lookups after a photo upload or a flagged save
                if (pickedFile != null || it.saveFlag) {
                    repository.preload(force = true)
                }
                // When editing, the known studentId is reported. For a new record, the id the
                // server returns is reported.
                onSaved(studentId ?: it.savedId)
            }.onFailure { err ->
                val msg = err.message ?: ""
                // Maps the failure message by case-insensitive substring, first match wins.
                // Duplicate-person messages and size messages ("string or blob too large" or
                // "5MB") get fixed texts. An invalid-format message is shown as it is. Anything
                // else shows the raw message, or a generic fallback when the message is null or
                // blank.
                alertError = when {
                    msg.contains("duplicate", ignoreCase = true) || msg.contains("Bu adam", ignoreCase = true) -> 
                        "Bu adympas okuwçy mekdepde eýýäm bar! (Familiýasy, ady we doglan senesi meňzeş)"
                    msg.contains("string or blob too large", ignoreCase = true) || msg.contains("5MB", ignoreCase = true) -> 
                        "Surat seçilen faýlyň ululygy 5MB-dan köp. Kiçi ululykdaky suraty saýlaň."
                    msg.contains("Nädogry faýl format", ignoreCase = true) -> msg
                    else -> msg.ifBlank { "Ykrarly ýalňyşlyk ýüze çykdy" }
                }
            }
        }
    }

    // The top bar is left out in draft mode. The body shows exactly one of loader, error state or
    // form.
    Scaffold(
        topBar = {
            if (!isDraft) {
                // A DTO id of 0 selects the new-student title; any other id selects the edit
                // title.
                TopAppBar(
                    title = { Text(text = if (dto.id == 0) "Täze talyp goşmak" else "Talyp maglumatlaryny üýtgetmek") },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = DzNavy, titleContentColor = Color.White)
                )
            }
        }
    ) { padding ->
        if (loading) {
            // Loading is checked before the error, so a retry in progress shows the loader even
            // though loadError is still set until the effect clears it.
            DzLoadingBox(Modifier.padding(padding))
        } else if (loadError != null) {
            // Retry sets loading and bumps reloadKey, which restarts the load effect with the same
            // studentId.
            DzErrorState(loadError!!, modifier = Modifier.padding(padding)) {
                loading = true
                reloadKey++
            }
        } else {
            // Scaffold padding is applied before verticalScroll and the 16 dp padding after it, so
            // the content scrolls inside the bar insets and keeps its inner margin.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Alert messages
                alertError?.let { err ->
                    DzAlert(msg = err, type = AlertType.ERROR)
                }

                // Section 1: Avatar / Portrait
                DzCard {
                    DzFormSectionTitle("Talybyň suraty (Avatar)", icon = Icons.Filled.Image)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Keyed on pickedFile, so the bytes are decoded once per pick rather than
                        // on every recomposition. The value is null when nothing is picked or
                        // decodeImage returns null, and then the remote avatar is shown.
                        val bitmapState = remember(pickedFile) { pickedFile?.bytes?.let { decodeImage(it) } }
                        if (bitmapState != null) {
                            Image(
                                bitmap = bitmapState,
                                contentDescription = null,
                                modifier = Modifier.size(90.dp, 110.dp).clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            // Shows the stored avatar URL whenever no local image is decoded.
                            DzRemoteImage(
                                url = dto.avatarUrl,
                                modifier = Modifier.size(90.dp, 110.dp).clip(RoundedCornerShape(8.dp))
                            )
                        }
                        Column(modifier = Modifier.padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The picker launcher is passed directly as the click handler.
                            DzButton("Surat saýlaň", launchPicker, icon = Icons.Filled.Upload)
                            if (pickedFile != null) {
                                // Removing the pick brings the preview back to dto.avatarUrl and
                                // leaves the next save without a file.
                                DzButton("Aýyr", { pickedFile = null }, outline = true)
                            }
                            // The size limit is only stated here. Oversized files are reported
                            // through the save error mapping.
                            Text("Format: .jpg, .png, .webp (Maksimum 5MB)", color = DzMuted, fontSize = 11.sp)
                        }
                    }
                }

                // Section 2: Personal Info
                DzCard {
                    DzFormSectionTitle("Şahsy maglumatlar", icon = Icons.Filled.Badge)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each input follows the same pattern: every keystroke replaces dto with a
                        // copy that has one field changed, and that recomposes the form and the
                        // summary.
                        DzInput(
                            value = dto.lastName,
                            onValueChange = { dto = dto.copy(lastName = it) },
                            label = "Familiýasy",
                            placeholder = "Mysal üçin: Amanow",
                            required = true,
                            error = err(dto.lastName.isBlank(), "Familiýasy hökmanydyr")
                        )
                        DzInput(
                            value = dto.firstName,
                            onValueChange = { dto = dto.copy(firstName = it) },
                            label = "Ady",
                            placeholder = "Mysal üçin: Batyr",
                            required = true,
                            error = err(dto.firstName.isBlank(), "Ady hökmanydyr")
                        )
                        DzInput(
                            value = dto.fathersName,
                            onValueChange = { dto = dto.copy(fathersName = it) },
                            label = "Atasynyň ady (Father's Name)",
                            placeholder = "Mysal üçin: Orazowiç"
                        )

                        // Validity is whether DzDates.parse returns non-null, the same test
                        // validateStudent uses. Any change here must be matched there.
                        DzDatePicker(
                            value = dto.birthDate,
                            onChange = { dto = dto.copy(birthDate = it) },
                            label = "Doglan senesi",
                            required = true,
                            error = err(DzDates.parse(dto.birthDate) == null, "Doglan senesi hökmanydyr (mysal: 18.08.1998)")
                        )
                        Text("Format: 18.08.1998 (dd.MM.yyyy)", color = DzMuted, fontSize = 11.sp)
                    }
                }

                // Section 3: Documentation details
                DzCard {
                    DzFormSectionTitle("Pasport / Şahadatnama maglumatlary", icon = Icons.Filled.Description)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The selected item is found by id. An id missing from options shows the
                        // placeholder, and clearing sets the id back to null.
                        DzSelect(
                            label = "Seriýasy (Document Series)",
                            items = options.documentSeries,
                            selected = options.documentSeries.find { it.id == dto.documentSeriesId },
                            getLabel = { it.display },
                            onSelect = { dto = dto.copy(documentSeriesId = it.id) },
                            placeholder = "-- Seriýany saýlaň --",
                            onClear = { dto = dto.copy(documentSeriesId = null) }
                        )
                        DzInput(
                            value = dto.documentNumber,
                            onValueChange = { dto = dto.copy(documentNumber = it) },
                            label = "Belgisi (Document Number)",
                            placeholder = "Mysal üçin: 123456"
                        )
                    }
                }

                // Section 4: Parent details
                DzCard {
                    DzFormSectionTitle("Hossary barada maglumat (Parent / Guardian)", icon = Icons.Filled.FamilyRestroom)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Writes both the search key and the DTO field, so typing drives the
                        // search and the value is saved even if no suggestion is picked.
                        DzInput(
                            value = parentLastName,
                            onValueChange = { parentLastName = it; dto = dto.copy(parentLastName = it) },
                            label = "Hossarynyň familiýasy (Parent's lastname)",
                            placeholder = "Familiýasy (awtomatiki gözleg)..."
                        )
                        
                        // Visible while there are suggestions. A successful selection empties the
                        // list and closes it.
                        if (parentResults.isNotEmpty()) {
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = Color.White,
                                shadowElevation = 4.dp
                            ) {
                                Column {
                                    parentResults.forEach { parent ->
                                        Column(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clickable {
                                                    // Fetches the full parent record and copies its
                                                    // parent fields into the DTO, replacing what was
                                                    // there. phone2 and homePhone are filled only when
                                                    // blank: a typed phone2 is kept, while an empty
                                                    // homePhone takes the parent's home number. On
                                                    // failure, the error message is stored and the DTO
                                                    // is left unchanged.
                                                    scope.launch {
                                                        parentSelecting = true
                                                        parentSelectError = null
                                                        repository.fetchParent(parent.id).onSuccess { d ->
                                                            dto = dto.copy(
                                                                parentName = d.parentName,
                                                                parentLastName = d.parentLastName,
                                                                relativeness = d.relativeness,
                                                                parentPassportSeries = d.parentPassportSeries,
                                                                parentPassportNumber = d.parentPassportNumber,
                                                                parentPinCc = d.parentPinCc,
                                                                parentNalogNumber = d.parentNalogNumber,
                                                                phone2 = if (dto.phone2.isBlank()) d.parentSecondPhone else dto.phone2,
                                                                homePhone = if (dto.homePhone.isBlank()) d.parentHomePhone else dto.homePhone
                                                            )
                                                            // Brings the search field in line with the fetched
                                                            // last name.
                                                            parentLastName = d.parentLastName
                                                            parentResults = emptyList()
                                                        }.onFailure { e ->
                                                            parentSelectError = e.message
                                                        }
                                                        // Cleared after both success and failure, so later
                                                        // typing searches again.
                                                        parentSelecting = false
                                                    }
                                                }
                                                .padding(10.dp)
                                        ) {
                                            Text(parent.label, color = DzNavy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                            // Blank parts are dropped before joining. A blank
                                            // relation with a phone shows just the phone, and when
                                            // both are blank the line is empty.
                                            val desc = listOf(parent.relativeness, parent.mobilePhone).filter { it.isNotBlank() }.joinToString(" • ")
                                            Text(desc, color = DzMuted, fontSize = 11.sp)
                                        }
                                    }
                                }
                            }
                        }
                        Text("Öňki hossarlaryň arasyndan awtomatiki doldurýar", color = DzMuted, fontSize = 11.sp)

                        DzInput(
                            value = dto.parentName,
                            onValueChange = { dto = dto.copy(parentName = it) },
                            label = "Hossarynyň ady (Parent's firstname)",
                            placeholder = "Hossarynyň ady"
                        )
                        // Relations are matched by name ignoring case. When the stored value
                        // matches no option, the placeholder shows that raw value instead of the
                        // prompt.
                        DzSelect(
                            label = "Garyndaşlyk derejesi (Relativeness)",
                            items = options.relatives,
                            selected = options.relatives.find { it.name.equals(dto.relativeness, ignoreCase = true) },
                            getLabel = { it.name },
                            onSelect = { dto = dto.copy(relativeness = it.name) },
                            placeholder = if (dto.relativeness.isBlank()) "-- Garyndaşlygy saýlaň --" else dto.relativeness,
                            onClear = { dto = dto.copy(relativeness = "") }
                        )
                    }
                }

                // Section 5: Contacts details
                DzCard {
                    DzFormSectionTitle("Telefon belgileri (Contact Numbers)", icon = Icons.Filled.Phone)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Phone fields only set the keyboard type. No format is checked here or in
                        // validateStudent.
                        DzInput(
                            value = dto.mobilePhone,
                            onValueChange = { dto = dto.copy(mobilePhone = it) },
                            label = "El telefony (Phone)",
                            placeholder = "+993 6...",
                            keyboardType = KeyboardType.Phone
                        )
                        DzInput(
                            value = dto.phone2,
                            onValueChange = { dto = dto.copy(phone2 = it) },
                            label = "Telefon 2 (Phone 2)",
                            placeholder = "+993 6...",
                            keyboardType = KeyboardType.Phone
                        )
                        DzInput(
                            value = dto.homePhone,
                            onValueChange = { dto = dto.copy(homePhone = it) },
                            label = "Öý telefony (Home Phone)",
                            placeholder = "Mysal: 12-34-56",
                            keyboardType = KeyboardType.Phone
                        )
                    }
                }

                // Section 6: Enrollment and payments
                DzCard {
                    DzFormSectionTitle("Okuw we tölegler (Enrollment)", icon = Icons.Filled.Payments)
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The enrollment date is optional here. It is not checked by
                        // validateStudent and is prefilled with today for new records.
                        DzDatePicker(
                            value = dto.enrollmentDate,
                            onChange = { dto = dto.copy(enrollmentDate = it) },
                            label = "Okuwa başlan senesi (Enrollment Date)"
                        )
                        // The fee is held as a string. KeyboardType.Number only selects the
                        // keyboard and does not stop other characters from being entered.
                        DzInput(
                            value = dto.enrollmentMonthlyFee,
                            onValueChange = { dto = dto.copy(enrollmentMonthlyFee = it) },
                            label = "Aýlyk töleg (Monthly Fee)",
                            placeholder = "0",
                            keyboardType = KeyboardType.Number
                        )
                        DzDatePicker(
                            value = dto.nextPaymentDate,
                            onChange = { dto = dto.copy(nextPaymentDate = it) },
                            label = "Indiki töleg senesi (Next Payment Date)"
                        )
                    }
                }

                // Summary of the entered data
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = DzTealContainer
                ) {
                    // Read straight from the current state, so the summary updates as the fields
                    // change.
                    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                        Text("Maglumat gysgaça", color = DzNavy, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        // trim removes only leading and trailing spaces, such as the one left by a
                        // blank father's name. A blank middle part still leaves a double space.
                        DzInfoRow("Doly ady:", "${dto.lastName} ${dto.firstName} ${dto.fathersName}".trim())
                        DzInfoRow("Doglan senesi:", dto.birthDate)
                        DzInfoRow("El telefony:", dto.mobilePhone)
                        // Uses the search-field state for the last name. When the relation is
                        // blank, a default guardian label is shown instead, and when the last name
                        // is blank the whole line is a dash.
                        DzInfoRow("Hossary:", if (parentLastName.isNotBlank()) "$parentLastName ${dto.parentName} (${dto.relativeness.ifBlank { "Hossar" }})" else "—")
                    }
                }

                // Footer submit button
                val buttonText = if (isDraft) "Üýtgetmeleri ýatda sakla" else "Talyby goş"
                // The label depends on draft mode, and the loading state comes from saving.
                DzButton(
                    label = buttonText,
                    onClick = { save() },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    loading = saving
                )
                // Extra empty space below the button so the scroll can move it clear of the bottom
                // edge.
                Spacer(Modifier.height(24.dp).background(Color.Transparent))
            }
        }
    }
}

// Returns the keys of required fields that are missing or invalid
fun validateStudent(d: StudentEditDto): Set<String> {
    // The keys are lastName, firstName and birthDate, and an empty set means the DTO may be saved.
    // The screen's inline err() checks repeat these three conditions, so the two places have to
    // change together.
    val errors = mutableSetOf<String>()
    if (d.lastName.isBlank()) errors.add("lastName")
    if (d.firstName.isBlank()) errors.add("firstName")
    if (DzDates.parse(d.birthDate) == null) errors.add("birthDate")
    return errors
}
