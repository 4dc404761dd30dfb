/*
 * Renders a form sheet that queues SMS messages for one class in two modes: a free-text
 * announcement to parents and/or students, or per-student exam-result messages to parents.
 * ClassSmsSheet keeps all UI state in remembered Compose state. Exam mode fetches the class's
 * exams once, then loads the first exam's detail. buildRecipients turns every class student into
 * an ExamRecipient whose text generateExamMessage fills from the template, and template edits
 * re-run generation over the existing rows. Confirming calls sendStandardSms directly, or calls
 * sendExamSms after a dialog; both post one SendBulkSmsRequest on the sheet's scope and close the
 * sheet on success.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzBorderLight
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.classes.data.BulkSmsRecipient
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ExamDetailDto
import com.velsara.app.feature.classes.data.ExamItem
import com.velsara.app.feature.classes.data.SendBulkSmsRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * generateExamMessage substitutes the four brace placeholders. The same text is used when the user
 * blanks the template and when the reset button is pressed.
 */
private const val DEFAULT_EXAM_SMS_TEMPLATE =
    "{surname name} {dd.MM.yyyy} yyldaky {subject} synagyndan {result} aldy. Nurbilim"

/**
 * classId is sent with every bulk request and is used to fetch the exam list, while detail
 * supplies the class name, subject and roster. mode ("standard"/"exam_result") and audience
 * ("all"/"parents"/"students") are plain strings compared by literal, so a new option has to be
 * added to every when and if that tests them.
 */
@Composable
fun ClassSmsSheet(
    classId: Int,
    detail: ClassDetailDto,
    repository: ClassesRepository,
    onOpenExams: () -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // This name appears in titles and in every preset text, and a blank class name falls back to a
    // fixed word.
    val className = detail.classInfo.name.ifBlank { "Synp" }
    val subjectName = detail.classInfo.subjectName
    val students = detail.students
    var mode by remember { mutableStateOf("standard") }
    var audience by remember { mutableStateOf("all") }
    var messageText by remember { mutableStateOf("Hormatly talyp we ene-ata! \"$className\" boýunça bildiriş: ") }
    var isSending by remember { mutableStateOf(false) }
    var showExamConfirm by remember { mutableStateOf(false) }
    var examLoading by remember { mutableStateOf(false) }
    // This counter identifies the latest exam-detail load. loadExam compares against it after the
    // suspend call so that only the newest response is applied.
    var examRequest by remember { mutableStateOf(0) }
    // It is set when the exam list fetch starts, so switching modes back and forth does not
    // refetch. Only cancellation of that fetch resets it.
    var examTabLoaded by remember { mutableStateOf(false) }
    var exams by remember { mutableStateOf(listOf<ExamItem>()) }
    var selectedExam by remember { mutableStateOf<ExamDetailDto?>(null) }
    var examTemplate by remember { mutableStateOf(DEFAULT_EXAM_SMS_TEMPLATE) }
    // The buttons below mutate rows in place (selected, message), while buildRecipients replaces
    // the whole list each time an exam loads.
    val recipients = remember { mutableStateListOf<ExamRecipient>() }

    // The counter is bumped and captured before launching. If the user picks requests 1 and then
    // 2, and response 1 arrives last, then 1 != 2 and it returns without touching selectedExam,
    // recipients or examLoading. The current request clears examLoading.
    fun loadExam(examId: Int) {
        examRequest += 1
        val request = examRequest
        examLoading = true
        scope.launch {
            val outcome = repository.getExamDetail(examId)
            if (request != examRequest) return@launch
            outcome
                .onSuccess { dto ->
                    selectedExam = dto
                    // examTemplate is read when the response arrives, so template edits made
                    // during the load are honoured.
                    buildRecipients(
                        subject = subjectName,
                        recipients = recipients,
                        students = students,
                        template = examTemplate,
                        dto = dto,
                    )
                }
                .onFailure { error ->
                    DzMessenger.show(error.message ?: "Synag maglumatlary ýüklenmedi")
                }
            examLoading = false
        }
    }

    // Regenerates each message from the current template without rebuilding the list, so
    // selections survive template edits; it does nothing before an exam has loaded. The subject
    // falls back to the exam's className and then to a fixed word, the same chain buildRecipients
    // uses, so edited and freshly built messages match.
    fun updateExamMessages() {
        val dto = selectedExam ?: return
        val dateStr = dto.dateFormatted.orEmpty()
        val subject = subjectName.orEmpty().ifBlank { dto.className.orEmpty().ifBlank { "Synag" } }
        recipients.forEach { recipient ->
            recipient.message = generateExamMessage(
                template = examTemplate,
                studentName = recipient.studentName,
                examDate = dateStr,
                subject = subject,
                result = recipient.resultText,
                isAbsentOrZero = recipient.isAbsentOrZero(),
            )
        }
    }

    // The effect is keyed on mode, so it reruns on each switch but proceeds only the first time
    // exam mode is entered. On failure the flag stays true and only a message is shown, so the
    // list is not fetched again while the sheet lives.
    LaunchedEffect(mode) {
        if (mode != "exam_result" || examTabLoaded) return@LaunchedEffect
        examTabLoaded = true
        examLoading = true
        // Switching back to standard while getExams is suspended cancels this effect. The catch
        // resets both flags and rethrows, so the next switch to exam mode fetches again instead of
        // staying on an empty list.
        val outcome = try {
            repository.getExams(classId)
        } catch (e: CancellationException) {
            examLoading = false
            examTabLoaded = false
            throw e
        }
        examLoading = false
        outcome
            .onSuccess { result ->
                exams = result.exams
                // The first exam returned is opened so that rows appear without a manual pick. An
                // empty list leaves selectedExam null and the empty-state branch below shows.
                result.exams.firstOrNull()?.let { loadExam(it.id) }
            }
            .onFailure { error ->
                DzMessenger.show(error.message ?: "Synag maglumatlary ýüklenmedi")
            }
    }

    // Counts the students reachable for the current audience. Under "all" a student counts once
    // even with two numbers, which matches sendStandardSms sending one message per student. Only
    // the "all" chip label displays this count.
    val audienceCount = students.count { student ->
        when (audience) {
            "all" -> SmsText.parentMobile(student).isNotEmpty() || SmsText.studentMobile(student).isNotEmpty()
            "parents" -> SmsText.parentMobile(student).isNotEmpty()
            else -> SmsText.studentMobile(student).isNotEmpty()
        }
    }
    // This count feeds the confirm label, the enabled state and the dialog text. A selected row
    // without a parentPhone is never counted.
    val totalSelectedCount = recipients.count { it.selected && it.parentPhone.isNotEmpty() }

    DzFormSheet(
        title = if (mode == "exam_result") {
            "Synag netijesini SMS ugratmak: $className"
        } else {
            "Synpa SMS ugratmak: $className"
        },
        onDismiss = onDismiss,
        confirmLabel = if (mode == "exam_result") {
            "Nobata goş ($totalSelectedCount SMS)"
        } else {
            "Nobata goş"
        },
        confirmEnabled = mode == "standard" || totalSelectedCount > 0,
        confirmLoading = isSending,
        onConfirm = {
            if (mode == "exam_result") {
                if (totalSelectedCount == 0) {
                    DzMessenger.show("SMS ugratmak üçin azyndan 1 sany talybyň ene-atasyny saýlaň.")
                } else {
                    showExamConfirm = true
                }
            } else {
                // Standard mode sends without a confirmation dialog; sendStandardSms itself
                // rejects blank text and the case of no reachable recipient.
                sendStandardSms(
                    students = students,
                    scope = scope,
                    audience = audience,
                    messageText = messageText,
                    onSending = { isSending = it },
                    repository = repository,
                    classId = classId,
                    onDismiss = onDismiss,
                )
            }
        },
    ) {
        // Entering exam mode forces audience to "parents". Because audience is read only in
        // standard mode, returning there keeps "parents" selected rather than the earlier choice.
        DzFilterChips(
            options = listOf("standard", "exam_result"),
            selected = mode,
            onSelect = {
                mode = it
                if (it == "exam_result") audience = "parents"
            },
            label = { item ->
                if (item == "standard") "📢 Umumy bildiriş" else "📊 Soňky synag netijesi"
            },
        )

        if (mode == "standard") {
            Text("Kabul ediji topar", color = dzNavy, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            DzFilterChips(
                options = listOf("all", "parents", "students"),
                selected = audience,
                onSelect = { audience = it },
                label = { item ->
                    when (item) {
                        "all" -> "Ählisi ($audienceCount)"
                        "parents" -> "Diňe ene-atalar"
                        else -> "Diňe talyplar"
                    }
                },
            )
            Text("Taýyn şablonlar", color = dzNavy, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            DzFlowRow {
                // Each preset replaces the whole message, discarding anything the user typed.
                TemplateChip("Sapak wagty") {
                    messageText = "Hormatly talyp/ene-ata! \"$className\" toparynyň sapak wagty üýtgedi. Habarlaşmagyňyzy haýyş edýäris. Nur Bilim."
                }
                TemplateChip("Baýramçylyk") {
                    messageText = "Hormatly talyp/ene-ata! Ertir baýramçylyk güni sebäpli \"$className\" toparynda sapaklar bolmaýar. Nur Bilim okuw merkezi."
                }
                TemplateChip("Synag duýduryşy") {
                    messageText = "Hormatly talyp! \"$className\" toparynda ýakyn wagtda nobatdaky synag geçiriljekdir. Taýýarlykly gelmegiňizi haýyş edýäris. Nur Bilim."
                }
                // This chip only switches mode, setting audience the same way the mode chips'
                // onSelect does.
                TemplateChip("📊 Soňky synag netijesi") {
                    mode = "exam_result"
                    audience = "parents"
                }
            }
            DzInput(
                label = "SMS mazmuny",
                value = messageText,
                onValueChange = { messageText = it },
                singleLine = false,
                minLines = 6,
            )
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Simwol: ${messageText.length} (${SmsText.segments(messageText)} SMS bölegi)",
                    color = dzMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                )
                // Rewrites the current text through SmsText.transliterate, and the character and
                // segment counter beside it updates from the new text.
                TextButton(
                    onClick = {
                        messageText = SmsText.transliterate(messageText)
                        DzMessenger.show("Harplar adaty latyna öwrüldi.")
                    },
                ) {
                    Text("Latynça", fontSize = 11.sp, color = dzMuted)
                }
            }
        } else {
            // The loading text shows only before any exam detail has arrived. When another exam is
            // picked, the previous exam's rows stay visible until the new response replaces them.
            if (examLoading && selectedExam == null) {
                Text("Ýüklenýär...", color = dzMuted)
            } else if (exams.isEmpty() && examTabLoaded && !examLoading) {
                Text("Bu synp üçin entek synag ýazgysy ýok.", color = dzMuted)
                DzButton(
                    text = "Synaglar sahypasyna geç",
                    onClick = onOpenExams,
                )
            } else {
                val currentExam = selectedExam
                // The match is by id because selectedExam is a detail DTO while the options are
                // list items.
                DzSelect(
                    label = "Synag",
                    options = exams,
                    selected = exams.firstOrNull { it.id == currentExam?.id },
                    onSelect = { loadExam(it.id) },
                    optionLabel = { it.title + " (${it.dateFormatted})" },
                )
                Text(
                    "📅 Sene: ${selectedExam?.dateFormatted ?: "—"}   📚 Ders: ${subjectName ?: "—"}",
                    color = Color(0xFF065F46),
                    fontSize = 12.sp,
                )
                DzInput(
                    label = "Awtomatiki SMS şablony",
                    value = examTemplate,
                    onValueChange = {
                        examTemplate = it
                        updateExamMessages()
                    },
                    singleLine = false,
                    minLines = 3,
                )
                DzFlowRow {
                    DzChip("{surname name}")
                    DzChip("{dd.MM.yyyy}")
                    DzChip("{subject}")
                    DzChip("{result}")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Restores the default template and regenerates every message, discarding
                    // edits to the template.
                    TextButton(
                        onClick = {
                            examTemplate = DEFAULT_EXAM_SMS_TEMPLATE
                            updateExamMessages()
                        },
                    ) {
                        Text("Adaty", fontSize = 11.sp, color = dzMuted)
                    }
                    // Regenerating restores template-based texts from the transliterated template.
                    // Absence messages, however, come from a fixed sentence in generateExamMessage
                    // rather than the template, so every message is transliterated again
                    // afterwards to cover those as well.
                    TextButton(
                        onClick = {
                            examTemplate = SmsText.transliterate(examTemplate)
                            updateExamMessages()
                            recipients.forEach { recipient ->
                                recipient.message = SmsText.transliterate(recipient.message)
                            }
                            DzMessenger.show("Harplar adaty latyna öwrüldi.")
                        },
                    ) {
                        Text("Latynça", fontSize = 11.sp, color = dzMuted)
                    }
                }

                // Rows without a parentPhone are excluded from the bulk checkbox. With no such
                // rows the box shows unchecked and toggling it changes nothing.
                val recipientsWithNumber = recipients.filter { it.parentPhone.isNotEmpty() }
                val allSelected = recipientsWithNumber.isNotEmpty() && recipientsWithNumber.all { it.selected }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = allSelected,
                        onCheckedChange = { checked ->
                            recipientsWithNumber.forEach { it.selected = checked }
                        },
                        colors = CheckboxDefaults.colors(checkedColor = dzTeal),
                    )
                    Text(
                        "Ählisini saýla ($totalSelectedCount / ${recipients.size})",
                        color = dzTeal,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Selects rows that have a parent number and a non-null grade. A grade of 0 is
                    // non-null, so such a row gets selected even though its message is the absence
                    // sentence.
                    TextButton(
                        onClick = {
                            recipients.forEach { recipient ->
                                recipient.selected = recipient.parentPhone.isNotEmpty() && recipient.grade != null
                            }
                        },
                    ) {
                        Text("Dereje goýulanlary sa", fontSize = 11.sp, color = dzMuted)
                    }
                    TextButton(
                        onClick = {
                            recipients.forEach { recipient -> recipient.selected = false }
                        },
                    ) {
                        Text("Arassala", fontSize = 11.sp, color = dzMuted)
                    }
                }

                recipients.forEach { recipient ->
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFF9FAFB),
                        border = BorderStroke(1.dp, dzBorderLight),
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = recipient.selected,
                                    onCheckedChange = { recipient.selected = it },
                                    enabled = recipient.parentPhone.isNotEmpty(),
                                    colors = CheckboxDefaults.colors(checkedColor = dzTeal),
                                )
                                Text(
                                    recipient.studentName,
                                    color = dzNavy,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.weight(1f),
                                )
                                // The grade is shown as stored, so 0 appears as a grade chip while
                                // the message treats it as absent.
                                recipient.grade?.let { grade ->
                                    DzChip("$grade baha", Color.White, Color(0xFF67C23A))
                                } ?: DzChip("Gatnaşmady")
                            }
                            Text(
                                "📱 ${recipient.parentPhone.ifBlank { "Mobil telefon ýok" }}" +
                                    if (recipient.parentName.isNotBlank()) "  (${recipient.parentName})" else "",
                                color = dzMuted,
                                fontSize = 11.sp,
                            )
                            Text(
                                recipient.message,
                                color = dzNavy,
                                fontSize = 11.sp,
                                fontFamily = FontFamily.Monospace,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog's onConfirm clears showExamConfirm before sending, so it closes at once and
    // progress shows on the sheet's confirm button through isSending.
    if (showExamConfirm) {
        DzConfirmDialog(
            title = "Synag netijesi SMS tassyklaň",
            message = "$totalSelectedCount sany ene-ata soňky synag netijesi SMS-i ugradylar. Dowam etsinmi?",
            confirmLabel = "Hawa, ugrat",
            onDismiss = { showExamConfirm = false },
            onConfirm = {
                showExamConfirm = false
                sendExamSms(
                    recipients = recipients,
                    scope = scope,
                    onSending = { isSending = it },
                    repository = repository,
                    classId = classId,
                    onDismiss = onDismiss,
                )
            },
        )
    }
}

/**
 * Builds rows from the class roster, not from the exam's student list, so every class student gets
 * a row. Results are matched by studentId, and a student missing from the exam is treated as
 * absent. A row is absent when it has no result, attended is false, or the grade is null or not
 * positive: attended with grade 0 gives the absence text, while grade 4 gives "4". A row starts
 * selected when the student has any mobile number.
 */
private fun buildRecipients(
    subject: String?,
    recipients: SnapshotStateList<ExamRecipient>,
    students: List<ClassStudentItem>,
    template: String,
    dto: ExamDetailDto,
) {
    val examDate = dto.dateFormatted.orEmpty()
    val subjectResolved = subject.orEmpty().ifBlank { dto.className.orEmpty().ifBlank { "Synag" } }
    val results = dto.students.associateBy { it.studentId }
    // Clearing before adding means a reload replaces every row, and selections from the previous
    // exam are not carried over.
    recipients.clear()
    students.forEach { student ->
        val phones = SmsText.bothMobiles(student)
        // The name falls back from name to fullName to a fixed word, and the same string is used
        // in the message and in the row title.
        val studentName = student.name.ifBlank { student.fullName }.ifBlank { "Talyp" }
        val result = results[student.studentId]
        val isAbsentOrZero = result == null || !result.attended || result.grade == null || (result.grade ?: 0) <= 0
        val resultStr = if (isAbsentOrZero) "gatnaşmady" else result?.grade.toString()
        recipients.add(
            ExamRecipient(
                studentId = student.studentId,
                studentName = studentName,
                phones = phones,
                parentName = student.parentName?.takeIf { it.isNotBlank() } ?: student.parent.orEmpty(),
                grade = result?.grade,
                attended = result?.attended ?: false,
                resultText = resultStr,
                message = generateExamMessage(
                    template = template,
                    studentName = studentName,
                    examDate = examDate,
                    subject = subjectResolved,
                    result = resultStr,
                    isAbsentOrZero = isAbsentOrZero,
                ),
                selected = phones.isNotEmpty(),
            ),
        )
    }
}

/**
 * Absent results bypass the template and use a fixed sentence built from the name, date and
 * subject. Otherwise each placeholder is replaced case-insensitively, one after another, so text
 * inside an earlier substituted value that matches a later placeholder is replaced as well.
 * Example: the template "{SUBJECT}: {result}" with subject "Math" and result "5" gives "Math: 5".
 */
private fun generateExamMessage(
    template: String,
    studentName: String,
    examDate: String,
    subject: String,
    result: String,
    isAbsentOrZero: Boolean,
): String {
    // The result string is checked as well as the flag, so a result of "0", "-" or blank gets the
    // absence sentence even when the flag is false.
    if (isAbsentOrZero || result == "gatnaşmady" || result == "0" || result == "-" || result.isBlank()) {
        return "$studentName $examDate yyldaky $subject synaga gatnaşmady. Nurbilim"
    }
    val currentTemplate = template.ifBlank { DEFAULT_EXAM_SMS_TEMPLATE }
    return currentTemplate
        .replace("{surname name}", studentName, ignoreCase = true)
        .replace("{dd.MM.yyyy}", examDate, ignoreCase = true)
        .replace("{subject}", subject, ignoreCase = true)
        .replace("{result}", result, ignoreCase = true)
}

/**
 * Builds one BulkSmsRecipient per student. Under "all" the parent number is preferred and the
 * student number is the fallback; "parents" and "students" use only their own number, and students
 * without it are skipped. Example: three students with a parent number only, a student number
 * only, and neither give two recipients for "all" but one for "parents". The blank check applies
 * to the raw text, and each entry carries the trimmed text.
 */
private fun sendStandardSms(
    students: List<ClassStudentItem>,
    scope: CoroutineScope,
    audience: String,
    messageText: String,
    onSending: (Boolean) -> Unit,
    repository: ClassesRepository,
    classId: Int,
    onDismiss: () -> Unit,
) {
    if (messageText.isBlank()) {
        DzMessenger.show("SMS mazmuny boş bolup bilmez!")
        return
    }
    val recipients = mutableListOf<BulkSmsRecipient>()
    students.forEach { student ->
        val studentMobile = SmsText.studentMobile(student)
        val parentMobile = SmsText.parentMobile(student)
        // For parent-facing entries the name falls back from parentName to parent to displayName,
        // while "students" always uses displayName.
        val parentName = student.parentName?.takeIf { it.isNotBlank() }
            ?: student.parent?.takeIf { it.isNotBlank() }
            ?: student.displayName
        when (audience) {
            "all" -> (parentMobile.takeIf { it.isNotBlank() } ?: studentMobile)
                .takeIf { it.isNotBlank() }
                ?.let { recipients.add(BulkSmsRecipient(it, parentName, messageText.trim(), student.studentId)) }
            "parents" -> parentMobile.takeIf { it.isNotBlank() }
                ?.let { recipients.add(BulkSmsRecipient(it, parentName, messageText.trim(), student.studentId)) }
            else -> studentMobile.takeIf { it.isNotBlank() }
                ?.let {
                    recipients.add(
                        BulkSmsRecipient(it, student.displayName, messageText.trim(), student.studentId),
                    )
                }
        }
    }
    // This check runs before onSending, so no request is made and the spinner never starts.
    if (recipients.isEmpty()) {
        DzMessenger.show("Telefon belgisi bolan kabul ediji tapylmady.")
        return
    }
    // The flag is set before the launch and cleared after either outcome. onDismiss runs only on
    // success, so after a failure the sheet stays open with its text kept.
    onSending(true)
    scope.launch {
        repository.sendBulkSms(
            SendBulkSmsRequest(
                category = "Announcement",
                classId = classId,
                recipients = recipients,
            ),
        )
            .onSuccess {
                DzMessenger.show("${recipients.size} sany SMS nobata goşuldy!")
                onDismiss()
            }
            .onFailure { error ->
                DzMessenger.show(error.message ?: "SMS ugratmakda ýalňyşlyk ýüze çykdy.")
            }
        onSending(false)
    }
}

/**
 * Sends only rows that are selected, have a parentPhone and have a non-blank message. Each row
 * expands into one entry per non-blank number in phones, so two selected rows where one has two
 * numbers produce three entries. The name combines the parent and student names when the parent
 * name is present. There is no empty check here; the dialog that calls this opens only when the
 * selected count is positive.
 */
private fun sendExamSms(
    recipients: SnapshotStateList<ExamRecipient>,
    scope: CoroutineScope,
    onSending: (Boolean) -> Unit,
    repository: ClassesRepository,
    classId: Int,
    onDismiss: () -> Unit,
) {
    val bulkRecipients = recipients
        .filter { it.selected && it.parentPhone.isNotEmpty() && it.message.isNotBlank() }
        .flatMap { recipient ->
            recipient.phones.filter { it.isNotBlank() }.map { phone ->
                val displayName = if (recipient.parentName.isNotBlank()) {
                    "${recipient.parentName} (${recipient.studentName})"
                } else {
                    recipient.studentName
                }
                BulkSmsRecipient(
                    phone = phone.trim(),
                    recipientName = displayName,
                    message = recipient.message.trim(),
                    studentId = recipient.studentId,
                )
            }
        }
    onSending(true)
    scope.launch {
        repository.sendBulkSms(
            SendBulkSmsRequest(
                category = "Exam",
                classId = classId,
                recipients = bulkRecipients,
            ),
        )
            .onSuccess {
                // This count is the number of phone entries sent, which can exceed the number of
                // selected students.
                DzMessenger.show("${bulkRecipients.size} sany synag netijesi SMS üstünlikli nobata goşuldy!")
                onDismiss()
            }
            .onFailure { error ->
                DzMessenger.show(error.message ?: "SMS ugratmakda ýalňyşlyk ýüze çykdy.")
            }
        onSending(false)
    }
}

/**
 * A thin wrapper that gives the preset buttons one shared style; its onClick overwrites the
 * message text.
 */
@Composable
private fun TemplateChip(text: String, onClick: () -> Unit) {
    DzButton(text = text, onClick = onClick)
}
