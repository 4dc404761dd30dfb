/*
 * Builds three callbacks for one row from the item at the given index and passes them, with the
 * management flag, to SmsCard; each callback is remembered against the inputs it captures.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import com.velsara.app.feature.sms.data.SmsItemDto
import com.velsara.app.feature.sms.data.SmsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The body of one history row: the list's item content calls it with its LazyItemScope and index.
 */
internal class SmsItemContent(
    private val items: List<SmsItemDto>,
    private val canManage: Boolean,
    private val clipboard: ClipboardManager,
    private val scope: CoroutineScope,
    private val repository: SmsRepository,
    private val reloadKey: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val dto = items[index]
        val onCopy = remember(clipboard, dto) { CopyMessageAction(clipboard, dto) }
        // The trailing Unit makes this lambda a () -> Unit instead of returning the launched Job.
        val onDelete = remember(scope, repository, dto) {
            { scope.launch { cancel(repository, dto, reloadKey) }; Unit }
        }
        // Keyed like onDelete, so a new action is built only when scope, repository or item
        // changes.
        val onReload = remember(scope, repository, dto) {
            RetrySmsAction(scope, repository, dto, reloadKey)
        }
        SmsCard(
            dto = dto,
            canManage = canManage,
            onCopy = onCopy,
            onDelete = onDelete,
            onReload = onReload,
        )
    }
}
