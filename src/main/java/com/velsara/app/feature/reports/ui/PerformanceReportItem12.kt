/*
 * Draws the row at an index as a DzCard, reading the item as a ClassPerformanceRankDto and
 * building its click action and content from that DTO.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.ClassPerformanceRankDto

// The arity also counts the composer and change-flag parameters added by the Compose compiler.
class PerformanceReportItem12(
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
        val dto = this.items[index] as ClassPerformanceRankDto
        // remember, keyed on onNavigate and dto, keeps one click-action object across
        // recompositions until either key changes.
        DzCard(onClick = remember(this.onNavigate, dto) { PerformanceReportClickAction12(this.onNavigate, dto) }, content = PerformanceReportCardContent12(dto))
    }
}
