/*
 * Renders one book's distribution entry inside a column: the title, a category and level line, a
 * progress row of given over needed counts with the formatted percentage, then the pending count
 * in red.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.BookDistributionItemDto

@Composable
internal fun ColumnScope.BookRowContent(b: BookDistributionItemDto) {
    Text(b.bookTitle, color = DzNavy, fontWeight = FontWeight.Bold)
    // Null category or level is dropped before joining, so no stray separator appears; if both are
    // null, the line is an empty string.
    Text(
        listOfNotNull(b.categoryName, b.levelType).joinToString(" · "),
        color = DzMuted,
        fontSize = 12.sp,
    )
    DzBarRow(
        "Berlen ${b.booksGivenCount} / ${b.totalBooksNeeded}",
        b.progressPercentage,
        100.0,
        "${DzNum.fmt(b.progressPercentage)}%",
    )
    Text("Garaşylýar: ${b.booksPendingCount}", color = DzRed, fontSize = 12.sp)
}
