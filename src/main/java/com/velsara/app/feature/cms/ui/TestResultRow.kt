/*
 * Draws one test result as a card with its name, time, a level and score chip, a menu whose delete
 * entry only writes the item into the del state for the screen to act on, and a tappable phone
 * line when a contact is present.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.cms.data.TestResultItem

@Composable
fun TestResultRow(item: TestResultItem, del: MutableState<TestResultItem?>, uriHandler: UriHandler) {
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text take the width left over after the chip and the menu
            // button.
            Column(Modifier.weight(1f)) {
                Text(text = item.name ?: "—", color = DzNavy, fontWeight = FontWeight.Bold)
                Text(text = item.createdAt ?: "", color = DzMuted, fontSize = 11.sp)
            }
            // A missing level shows a dash: level B1 with 7 of 10 reads "B1 (7/10)".
            DzChip(text = "${item.level ?: "—"} (${item.score}/${item.total})", color = DzTeal)
            DzMoreActionsButton(
                title = item.name,
                actions = listOf(
                    DzAction(
                        label = L.delete,
                        onClick = { del.value = item },
                        icon = Icons.Default.Delete,
                        enabled = true,
                    ),
                ),
            )
        }
        // Null, empty and whitespace-only contacts all become null, so none of them shows the
        // phone line.
        val contact = item.contact?.takeIf(String::isNotBlank)
        if (contact != null) {
            Text(
                text = "📞 $contact",
                color = DzTeal,
                fontSize = 12.sp,
                modifier = Modifier.clickable(onClick = CallPhoneAction(uriHandler, contact)),
            )
        }
    }
}
