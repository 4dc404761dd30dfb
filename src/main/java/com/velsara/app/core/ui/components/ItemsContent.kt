/*
 * Draws one row of a selectable option list inside a lazy list, chosen by index. The row looks up
 * its item, compares it with selectedOption, and highlights a match with a tinted background, bold
 * teal text and a check icon. Tapping a row first passes the option to onOptionSelected and then
 * sets the shared showSheet state to false. The instance is called like a function with a
 * LazyItemScope and an index; the scope goes unused.
 */
package com.velsara.app.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTealContainer
import com.velsara.app.core.ui.theme.DzTealDark

internal class ItemsContent<T>(
    private val items: List<T>,
    private val selectedOption: T,
    private val onOptionSelected: (T) -> Unit,
    private val showSheet: MutableState<Boolean>,
    /** Label per row. */
    private val optionLabel: (T) -> String
) {
    /**
     * The index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Uses equals, so an equal copy also counts as selected, and duplicates equal to
        // selectedOption are all highlighted.
        val isSelected = option == selectedOption
        val backgroundColor = if (isSelected) DzTealContainer else Color.Transparent
        // Remembered by callback and option, so the click lambda is rebuilt only when either of
        // them changes.
        val onItemClick = remember(onOptionSelected, option) {
            {
                onOptionSelected(option)
                // Runs after the callback, and anything reading showSheet recomposes with false.
                showSheet.value = false
            }
        }

        // Clipping before the background rounds the highlight, and clickable before padding makes
        // the 12dp inset tappable too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(color = backgroundColor)
                .clickable(onClick = onItemClick)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = optionLabel(option),
                color = if (isSelected) DzTealDark else DzNavy,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium
            )
            // With a null contentDescription, screen readers skip the icon, so the selection shows
            // only in the text style.
            if (isSelected) {
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    tint = DzTealDark,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
