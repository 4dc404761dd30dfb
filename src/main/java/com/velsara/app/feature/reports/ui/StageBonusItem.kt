/*
 * Renders the stage-performance teacher at a lazy-list index as a StageBonusCard.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velsara.app.feature.reports.data.StagePerformanceTeacherDto

internal class StageBonusItem(
    private val items: List<StagePerformanceTeacherDto>
) {

    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // An index outside items throws, so the list must be sized from items.
        val dto = items[index]

        StageBonusCard(
            dto = dto
        )
    }
}
