/*
 * Renders one row of a lazy list of duplicate groups. Given an index, it looks up the group and
 * draws it inside a DzCard through DuplicateGroupCardContent. The navigation callback and the two
 * shared delete and merge selection states pass through unchanged, so every row writes to the same
 * state objects.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.DuplicateGroupDto
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto

internal class DuplicateGroupItem(
    private val items: List<DuplicateGroupDto>,
    private val onNavigate: (AppRoute) -> Unit,
    private val deleteTarget: MutableState<DuplicateStudentItemDto?>,
    private val mergeGroup: MutableState<DuplicateGroupDto?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside the bounds of items throws.
        val group = items[index]
        DzCard {
            DuplicateGroupCardContent(
                g = group,
                onNavigate = onNavigate,
                deleteTarget = deleteTarget,
                mergeGroup = mergeGroup
            )
        }
    }
}
