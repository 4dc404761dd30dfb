/*
 * Draws one item of a reference list as a row: the caller's card fills the width on the left, and
 * an overflow actions button titled by itemTitle sits at the top of the right edge. The Delete
 * action removes nothing itself; it only stores the item in deleteTarget for whatever code
 * observes that state.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzMoreActionsButton

@Composable
internal fun <T : Any> ColumnScope.RefItemBody(
    itemTitle: (T) -> String,
    item: T,
    card: @Composable ColumnScope.(T) -> Unit,
    onEdit: (T) -> Unit,
    extraActions: (T) -> Collection<DzAction>,
    deleteTarget: MutableState<T?>,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the card whatever width the actions button leaves, so the button stays
        // at the row's end.
        Column(
            modifier                = Modifier.weight(1f),
            verticalArrangement     = Arrangement.Top,
            horizontalAlignment     = Alignment.Start,
        ) {
            card(item)
        }
        val title = itemTitle(item)
        // Düzenle, ek eylemler, sonra sil (silme onay için hedef olarak işaretlenir)
        val extra = buildList {
            // Edit's click lambda is remembered with onEdit and item as keys, so a new lambda is
            // made only when either of them changes.
            add(
                DzAction(
                    label   = L.edit,
                    icon    = Icons.Default.Edit,
                    onClick = remember(onEdit, item) { { onEdit(item) } },
                )
            )
            // extraActions is called again on every recomposition, and its actions keep their
            // iteration order.
            addAll(extraActions(item))
            add(
                DzAction(
                    label       = L.delete,
                    icon        = Icons.Default.Delete,
                    destructive = true,
                    onClick     = remember(item) { { deleteTarget.value = item } },
                )
            )
        }
        DzMoreActionsButton(
            title            = title,
            actions          = extra,
        )
    }
}
