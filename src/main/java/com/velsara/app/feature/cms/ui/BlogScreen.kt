package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.BlogItem
import com.velsara.app.feature.cms.data.CmsRepository
import kotlinx.coroutines.launch

/** The blog posts: open one to edit it, write a new one, delete. */
@Composable
fun BlogScreen(repository: CmsRepository, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit) {
    val st = remember { LoadState<List<BlogItem>>(emptyList()) }
    st.LoadWith { repository.getBlog() }
    val scope = rememberCoroutineScope()
    val del = remember { mutableStateOf<BlogItem?>(null) }
    val onEdit: (BlogItem) -> Unit = { onNavigate(AppRoute.BlogEdit(it.id)) }

    Column {
        DzTopBar(L.blog, onBack = onBack, count = st.data.size) {
            IconButton(onClick = { onNavigate(AppRoute.BlogEdit()) }) { Icon(Icons.Default.Add, L.add, tint = DzNavy) }
        }
        LoadableScreen(st) { posts ->
            items(posts.size) { i -> BlogScreenItemContent(posts, i, onEdit, del) }
        }
    }
    del.value?.let { b ->
        DzConfirmDialog(
            title = L.delete,
            message = b.titleTk ?: "",
            onConfirm = { del.value = null; scope.launch { deleteBlogPostAction(repository, b, st) } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}
