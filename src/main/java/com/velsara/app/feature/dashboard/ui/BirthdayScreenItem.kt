/*
 * Builds the card for one birthday entry. BirthdayItemRow wraps its item in a one-element list and
 * turns a tap into a StudentDetail route for that item's id. It then calls BirthdayScreenItem,
 * which picks the item by index and fills DzCard with BirthdayScreenItemContent.
 */
package com.velsara.app.feature.dashboard.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.dashboard.data.BirthdayItem

// Renders one birthday entry of the lazy list as a clickable card.
class BirthdayScreenItem(
    private val items: List<BirthdayItem>,
    private val onNavigate: Function1<BirthdayItem, Unit>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this throws; from BirthdayItemRow the list has one
        // entry and the index is 0.
        val item = items[index]
        // Keyed on onNavigate and item, so the same click lambda survives recompositions until
        // either one changes.
        val onClick = remember(onNavigate, item) { { onNavigate(item) } }

        DzCard(
            onClick = onClick,
            content = { BirthdayScreenItemContent(item) }
        )
    }
}

/** One row of the birthday list: the card of [BirthdayScreenItem]; a tap opens the student. */
@Composable
fun LazyItemScope.BirthdayItemRow(item: BirthdayItem, onNavigate: (AppRoute) -> Unit) {
    // Keyed only on onNavigate because the item arrives as the lambda's argument.
    val open = remember(onNavigate) { { b: BirthdayItem -> onNavigate(AppRoute.StudentDetail(b.id)) } }
    // A fresh BirthdayScreenItem is created on each recomposition, and index 0 renders its only
    // element.
    BirthdayScreenItem(listOf(item), open)(this, 0)
}

/** The card's body: name and age, class, birthday and days left, and the phone, which a tap calls. */
@Composable
fun ColumnScope.BirthdayScreenItemContent(item: BirthdayItem) {
    val uriHandler = LocalUriHandler.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight gives the name all leftover width, which keeps the age chip at the row's end.
        Text(item.fullname, color = DzTeal, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        DzChip("${item.age} ýaş", color = DzOrange)
    }
    Text(item.className, color = DzNavy, fontSize = 13.sp)
    // A diffDays of 0 shows "şu gün!"; any other value, such as 5, shows "5 günden".
    Text(
        "Doglan güni: ${DzDates.toDmy(item.birthday)} · " + if (item.diffDays == 0) "şu gün!" else "${item.diffDays} günden",
        color = DzMuted, fontSize = 12.sp,
    )
    // Hides the phone line when the phone is the dash placeholder or blank, so no such value
    // becomes a tel link.
    if (item.phone != "—" && item.phone.isNotBlank()) {
        Text(
            "📞 ${item.phone}",
            color = DzTeal,
            fontSize = 12.sp,
            modifier = Modifier.clickable { uriHandler.openUri("tel:${item.phone}") },
        )
    }
}
