/*
 * Draws the row at an index as a DzCard, reading the item as a StudentTryHarderDto and building
 * its click action and content from that DTO.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.StudentTryHarderDto

// The arity also counts the composer and change-flag parameters added by the Compose compiler.
class PerformanceReportItem20(
    private val items: List<Any?>,
    private val onNavigate: (Any?) -> Unit,
) : kotlin.jvm.internal.Lambda<Unit>(4),
    @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException if the item has another type.
        val dto = this.items[index] as StudentTryHarderDto
        // remember, keyed on onNavigate and dto, keeps the same click action until either key
        // changes.
        DzCard(onClick = remember(this.onNavigate, dto) { PerformanceReportClickAction20(this.onNavigate, dto) }, content = PerformanceReportCardContent20(dto))
    }
}
