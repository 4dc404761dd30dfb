/*
 * Shows a form sheet where the user edits one SMS template per student group, previews it on the
 * group's first row, and sends one rendered message per phone number. Templates live in a state
 * map keyed by group key. Each recomposition re-renders every recipient from the current
 * templates, so the count on the submit button matches the request. The send call runs on the
 * composition's coroutine scope, with the loading flag set around it, and the sheet closes only on
 * success.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.reports.data.BulkSmsRecipient
import com.velsara.app.feature.reports.data.PerformanceSmsRequest
import com.velsara.app.feature.reports.data.ReportsRepository

import kotlinx.coroutines.launch

/**
 * Matches {name} where name is letters, digits or underscores.
 */
private val placeholder = Regex("\\{(\\w+)\\}")
/**
 * Names missing from row.vars stay as written. For example, "Salam {student} {xyz}" with
 * student=Aman gives "Salam Aman {xyz}".
 */
private fun render(template: String, row: SmsRow): String =
    placeholder.replace(template) { m -> row.vars[m.groupValues[1]] ?: m.value }

@Composable
fun BulkSmsSheet(
    title: String,
    groups: List<SmsGroup>,
    repository: ReportsRepository,
    onDismiss: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Seeded from each group's default only on first composition; a key missing later falls back
    // to an empty template.
    val templates = remember { mutableStateMapOf<String, String>().apply { groups.forEach { put(it.key, it.defaultTemplate) } } }
    var sending by remember { mutableStateOf(false) }

    // Groups without rows are neither shown nor sent. The recipient name falls back from
    // recipientName to the "student" variable to an empty string.
    val activeGroups = groups.filter { it.rows.isNotEmpty() }
    // recipients: one message per SMS phone of each row
    val recipients = activeGroups.flatMap { g ->
        g.rows.flatMap { row ->
            row.smsPhones.map { phone ->
                BulkSmsRecipient(
                    phone,
                    row.recipientName ?: row.vars["student"] ?: "",
                    render(templates[g.key] ?: "", row),
                    row.studentId
                )
            }
        }
    }
    // The hint keys come only from each active group's first row, deduplicated, so keys that
    // appear only in later rows are not listed.
    val exportKeys = activeGroups.flatMap { g -> g.rows.take(1) }.flatMap { r -> r.vars.keys }.distinct()

    DzFormSheet(
        title = title,
        onDismiss = onDismiss,
        submitLabel = "Ugrat (${recipients.size} SMS)",
        onSubmit = {
            sending = true
            scope.launch {
                repository.sendPerformanceSms(PerformanceSmsRequest(recipients))
                    .onSuccess { DzMessenger.show(it.message ?: "SMS nobata goşuldy"); onDismiss() }
                    .onFailure { DzMessenger.error(it) }
                // Runs after either outcome, so the button leaves its loading state even when
                // sending fails.
                sending = false
            }
        },
        loading = sending,
        canSubmit = recipients.isNotEmpty()
    ) {
        Text(
            "Ýazgylar: ${exportKeys.joinToString(" ") { "{$it}" }}. SMS ene-atanyň mobil we 2-nji telefonlaryna gidýär.",
            color = DzMuted, fontSize = 11.sp
        )
        activeGroups.forEach { g ->
            Text("${g.label} (${g.rows.size} okuwçy)", fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = g.color)
            DzInput(
                value = templates[g.key] ?: "",
                onValueChange = { templates[g.key] = it.take(320) },
                label = "SMS teksti",
                singleLine = false,
                minLines = 5
            )
            // preview with first row
            g.rows.firstOrNull()?.let { row ->
                Text("Mysal: ${render(templates[g.key] ?: "", row)}", color = DzNavy, fontSize = 11.sp, fontStyle = FontStyle.Italic)
            }
        }
        // Submitting is already disabled by canSubmit in this case; this only explains why.
        if (recipients.isEmpty()) DzAlert("Saýlanan okuwçylaryň telefon belgisi ýok.", AlertType.WARNING)
    }
}
