/*
 * Wraps the teacher button content in a card, passing the item and navigation callback through
 * unchanged.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.GeneralTeacherItemDto

@Composable
internal fun TeacherCard(item: GeneralTeacherItemDto, onNavigate: ((String) -> Unit)?) =
    DzCard { TeacherCardContent(item, onNavigate) }
