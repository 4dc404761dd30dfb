/*
 * Renders the homework form for one teacher group: a two-option kind selector, title, text, due
 * date, numeric reward, a list of attached files, and a send button. All field values live in
 * MutableState and SnapshotStateList objects owned by the caller, so edits survive recomposition
 * and the caller can read or reset them. Sending passes a snapshot of every field to
 * TeacherPortalStore.sendHomework, whose callback clears the files and then calls onSaved. While
 * the group key sel is in store.busy, the send button shows its loading state.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.portal.HomeworkFileRow
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.feature.teacher.data.TeacherGroupDto

@Composable
internal fun ColumnScope.HomeworkFormContent(
    files: SnapshotStateList<PickedFile>, onAddFiles: () -> Unit,
    store: TeacherPortalStore, sel: String, dto: TeacherGroupDto, onSaved: () -> Unit,
    kind: MutableState<String>, title: MutableState<String>, text: MutableState<String>,
    due: MutableState<String>, reward: MutableState<String>,
) {
    Text(L.hwKindLabel, color = Pp.textSoft, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The keys "home" and "extra" are what kind.value holds and what reaches sendHomework; the
        // localized labels are only displayed.
        listOf("home" to L.hwHome, "extra" to L.hwExtra).forEach { (k, lbl) ->
            val sel = kind.value == k
            val shape = RoundedCornerShape(10.dp)
            // Both options take weight 1f, so they split the row evenly. Clipping before the
            // background keeps the fill inside the rounded border.
            Box(Modifier.weight(1f).height(44.dp).clip(shape)
                .background(if (sel) Pp.mintSoft else Color.White)
                .border(1.5.dp, if (sel) Pp.teal else Pp.line, shape)
                .selectable(sel, role = Role.RadioButton) { kind.value = k },
                contentAlignment = Alignment.Center
            ) {
                Text(lbl, color = if (sel) Pp.teal else Pp.textSoft,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
    DzInput(title.value, { title.value = it }, L.hwTitleLabel,
        placeholder = L.hwTitleHint, required = true)
    DzInput(text.value, { text.value = it }, L.hwTextLabel,
        placeholder = L.hwTextHint, singleLine = false, minLines = 4)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // With weights 1.4 and 1, the date picker takes about 58% of the row and the reward field
        // about 42%.
        DzDatePicker(L.hwDueLabel, due.value, { due.value = it },
            Modifier.weight(1.4f), required = true)
        // только цифры, не больше трёх
        DzInput(reward.value, { reward.value = it.filter { c -> c.isDigit() }.take(3) },
            L.hwRewardLabel, modifier = Modifier.weight(1f),
            keyboardType = KeyboardType.Number)
    }
    // The removal index is the one captured at composition; removing an item recomposes the list
    // with fresh indices.
    files.forEachIndexed { i, f ->
        HomeworkFileRow(f.name, f.bytes.size.toLong(), null, onRemove = { files.removeAt(i) })
    }
    // The add button disappears once five files are attached.
    if (files.size < 5) {
        PpButton(L.hwAddFiles, onAddFiles, Modifier.fillMaxWidth(),
            outlined = true, height = 42.dp, icon = Icons.Outlined.AttachFile)
    }
    Text(L.hwFilesHint, color = Pp.muted, fontSize = 12.sp)
    // Only title and due date gate the button. Reward is capped at three digits, so toIntOrNull
    // gives at most 999, and an empty field becomes 0. For example, "12a34" is filtered to "123".
    // files.toList() hands over a copy, so the clear() below does not change what was passed.
    PpButton(L.hwSend, onClick = {
        store.sendHomework(
            dto, sel, kind.value, title.value, text.value, due.value,
            reward.value.toIntOrNull() ?: 0, files.toList(),
        ) {
            files.clear()
            onSaved()
        }
    }, modifier = Modifier.fillMaxWidth(), enabled = title.value.isNotBlank() && due.value.isNotBlank(), loading = sel in store.busy)
}
