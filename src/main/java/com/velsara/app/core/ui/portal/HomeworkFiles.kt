/*
 * Homework and certificate file rows in the portal style: a file icon, the name and size, a
 * spinner while the file opens, and an optional remove button. HomeworkFileRules holds the upload
 * limits that the teacher screens check before sending picked files.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L

/** One file: icon, [label] and [size]; tappable when [onClick] is given, removable with [onRemove]. */
@Composable
fun HomeworkFileRow(
    label: String,
    size: Long,
    onClick: (() -> Unit)? = null,
    loading: Boolean = false,
    onRemove: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Pp.mintSoft)
            .then(if (onClick != null) Modifier.clickable(enabled = !loading, onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Description, null, Modifier.size(22.dp), Pp.teal)
        Column(Modifier.weight(1f)) {
            Text(label, color = Pp.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(fileSizeText(size), color = Pp.muted, fontSize = 12.sp)
        }
        if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = Pp.teal, strokeWidth = 2.dp)
        if (onRemove != null) IconButton(onClick = onRemove, modifier = Modifier.size(32.dp), content = deleteIconLambda)
    }
}

/** The attachments of one homework; a file in [downloading] (by id or by itself) shows a spinner. */
@Composable
fun HomeworkFileList(
    attachments: List<HomeworkAttachmentDto>,
    downloading: Set<Any> = emptySet(),
    onDownload: (HomeworkAttachmentDto) -> Unit,
    onDelete: ((HomeworkAttachmentDto) -> Unit)? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (file in attachments) {
            HomeworkFileRow(
                label = file.name,
                size = file.size,
                onClick = { onDownload(file) },
                loading = file in downloading || file.id in downloading,
                onRemove = onDelete?.let { { it(file) } },
            )
        }
    }
}

/** Upload limits for homework files: at most 10 MB each, documents, images and archives only. */
object HomeworkFileRules {
    const val MAX_BYTES = 10 * 1024 * 1024
    val EXTENSIONS = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "jpg", "jpeg", "png", "webp", "zip", "rar")

    /** Why [file] cannot be uploaded, or null when it can. */
    fun problem(file: PickedFile): String? = when {
        file.bytes.size > MAX_BYTES || file.name.substringAfterLast('.', "").lowercase() !in EXTENSIONS ->
            "${file.name}: ${L.hwFilesHint}"
        else -> null
    }
}

/** 1536 gives "1.5 KB", 2097152 gives "2.0 MB". */
private fun fileSizeText(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1048576.0)
    bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}
