/*
 * Renders one price item as a row with its name, description and formatted price, plus an actions
 * menu for editable items. The menu does not edit or delete anything itself. It only writes the
 * chosen item into editTarget or deleteTarget, which the caller supplies and observes.
 * priceCardContent wraps the same row in a lambda so it can be passed as a card's column content.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.invoices.data.PriceItem

/** Price row content: name/description and price, plus a
 * menu with edit/delete actions when the item can be edited. */
@Composable
internal fun ColumnScope.PriceRowContent(
    p: PriceItem,
    editTarget: MutableState<PriceItem?>,
    deleteTarget: MutableState<PriceItem?>
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives this column all the leftover width, so the price and menu keep their
        // natural size on the right.
        Column(Modifier.weight(1f)) {
            Text(p.name, color = DzNavy, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            // A null, empty or whitespace-only description shows an em dash instead, so the row
            // always keeps its second line.
            Text(p.description?.takeIf { it.isNotBlank() } ?: "—", color = DzMuted, fontSize = 12.sp)
        }
        Text("${DzNum.fmt(p.price)} TMT", color = DzTeal, fontWeight = FontWeight.Bold, fontSize = 15.sp)
        // Rows whose canEdit is false get no menu, so this row can never make them edit or delete
        // targets.
        if (p.canEdit) {
            // Each action only assigns p to its target state, so the last item picked replaces any
            // earlier one.
            DzMoreActionsButton(
                title = p.name,
                actions = listOf(
                    DzAction("Üýtgetmek", Icons.Default.Edit, onClick = { editTarget.value = p }),
                    DzAction("Pozmak", Icons.Default.Delete, destructive = true, onClick = { deleteTarget.value = p })
                )
            )
        }
    }
}

/** The card body of one price row, for DzCard. */
internal fun priceCardContent(
    p: PriceItem,
    editTarget: MutableState<PriceItem?>,
    deleteTarget: MutableState<PriceItem?>,
): @Composable ColumnScope.() -> Unit = { PriceRowContent(p, editTarget, deleteTarget) }
