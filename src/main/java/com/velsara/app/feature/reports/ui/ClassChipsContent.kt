/*
 * Emits one DzChip per class name of a demand item, in list order, and nothing when the list is
 * empty.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.feature.reports.data.BookDemandItemDto

@Composable
internal fun ClassChipsContent(b: BookDemandItemDto) {
    b.classNames.forEach { DzChip(it) }
}
