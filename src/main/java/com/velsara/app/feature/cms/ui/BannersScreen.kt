package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.rememberMultiFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.ImageItem
import kotlinx.coroutines.launch

/** The banner pictures: list, upload several at once, edit titles, order and visibility, delete. */
@Composable
fun BannersScreen(repository: CmsRepository, onBack: () -> Unit, kind: String = "banner") {
    val st = remember { LoadState<List<ImageItem>>(emptyList()) }
    st.LoadWith { repository.getImages(kind) }
    val scope = rememberCoroutineScope()
    val edit = remember { mutableStateOf<ImageItem?>(null) }
    val del = remember { mutableStateOf<ImageItem?>(null) }
    val uploading = remember { mutableStateOf(false) }
    val pick = rememberMultiFilePicker(DzPickType.IMAGE) { files ->
        uploading.value = true
        scope.launch { uploadImages(files, st, repository, kind, uploading) }
    }

    Column {
        DzTopBar(L.banners, onBack = onBack, count = st.data.size) {
            IconButton(onClick = pick, enabled = !uploading.value) { Icon(Icons.Default.Upload, "Surat ýükle", tint = DzNavy) }
        }
        LoadableScreen(st) { images ->
            items(images.size) { i -> CmsImageItem(i, images, edit, del) }
        }
    }

    edit.value?.let { img ->
        val tk = remember(img) { mutableStateOf(img.titleTk.orEmpty()) }
        val ru = remember(img) { mutableStateOf(img.titleRu.orEmpty()) }
        val order = remember(img) { mutableStateOf(img.position) }
        val visible = remember(img) { mutableStateOf(img.isVisible) }
        DzFormSheet(
            title = L.edit,
            onDismiss = { edit.value = null },
            onConfirm = {
                edit.value = null
                scope.launch { saveCmsImage(repository, kind, img, tk, ru, order, visible, st) }
            },
        ) {
            DzInput(tk.value, { tk.value = it }, label = "Ady (TK)")
            DzInput(ru.value, { ru.value = it }, label = "Ady (RU)")
            DzNumberInput("Tertip", order.value, { order.value = it })
            DzSwitchRow("Görünýär", visible.value, { visible.value = it })
        }
    }
    del.value?.let { img ->
        DzConfirmDialog(
            title = L.delete,
            message = img.titleTk ?: "",
            onConfirm = { del.value = null; scope.launch { deleteImageAndReload(repository, kind, img, st) } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}
