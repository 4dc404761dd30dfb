package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.feature.cms.data.BlogDetail
import com.velsara.app.feature.cms.data.CmsRepository
import kotlinx.coroutines.launch

/** Writes a new blog post ([id] null) or edits one: titles, summaries, bodies with images, cover, publishing. */
@Composable
fun BlogEditScreen(repository: CmsRepository, id: Int?, onBack: () -> Unit) {
    val post = remember { mutableStateOf(BlogDetail()) }
    val image = remember { mutableStateOf<PickedFile?>(null) }
    val saving = remember { mutableStateOf(false) }
    val uploadingBody = remember { mutableStateOf(false) }
    val bodyLang = remember { mutableStateOf("tk") }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(id) {
        if (id != null) repository.getBlogPost(id).onSuccess { post.value = it }.onFailure { error.value = it.message }
    }
    val pickCover = rememberSingleFilePicker(DzPickType.IMAGE) { image.value = it }
    val pickBodyImage = rememberSingleFilePicker(DzPickType.IMAGE) { file ->
        uploadingBody.value = true
        scope.launch { blogEditPickBodyImageAction(repository, file, bodyLang, post, uploadingBody) }
    }
    val p = post.value
    val set: (BlogDetail) -> Unit = { post.value = it }

    Column(Modifier.fillMaxSize()) {
        DzTopBar(if (id == null) "Täze makala" else L.edit, onBack = onBack)
        error.value?.let { DzErrorState(it); return@Column }
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            DzInput(p.titleTk, { set(p.copy(titleTk = it)) }, label = "Sözbaşy (TK)", required = true)
            DzInput(p.titleRu.orEmpty(), { set(p.copy(titleRu = it)) }, label = "Sözbaşy (RU)")
            DzInput(p.summaryTk.orEmpty(), { set(p.copy(summaryTk = it)) }, label = "Gysgaça (TK)", singleLine = false)
            DzInput(p.summaryRu.orEmpty(), { set(p.copy(summaryRu = it)) }, label = "Gysgaça (RU)", singleLine = false)
            DzInput(p.contentTk.orEmpty(), { set(p.copy(contentTk = it)) }, label = "Mazmuny (TK)", singleLine = false, minLines = 4)
            DzInput(p.contentRu.orEmpty(), { set(p.copy(contentRu = it)) }, label = "Mazmuny (RU)", singleLine = false, minLines = 4)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                DzButton("Surat goş (TK)", { bodyLang.value = "tk"; pickBodyImage() }, Modifier.weight(1f), outlined = true, loading = uploadingBody.value)
                DzButton("Surat goş (RU)", { bodyLang.value = "ru"; pickBodyImage() }, Modifier.weight(1f), outlined = true, loading = uploadingBody.value)
            }
            DzInput(p.authorName.orEmpty(), { set(p.copy(authorName = it)) }, label = "Awtor")
            DzInput(p.publishedAt.orEmpty(), { set(p.copy(publishedAt = it)) }, label = "Çap edilen senesi (ýyl-aý-gün)")
            DzSwitchRow("Çap edilen", p.isPublished, { set(p.copy(isPublished = it)) })
            if (image.value == null) DzRemoteImage(p.imageUrl, Modifier.fillMaxWidth().height(140.dp))
            Text(image.value?.name ?: "Esasy surat", color = DzMuted, fontSize = 12.sp)
            DzButton("Esasy suraty saýla", pickCover, outlined = true)
        }
        DzButton(
            L.save,
            {
                saving.value = true
                scope.launch { blogEditSaveAction(repository, id, post, image, onBack, saving) }
            },
            Modifier.fillMaxWidth().padding(16.dp),
            enabled = p.titleTk.isNotBlank(),
            loading = saving.value,
        )
    }
}
