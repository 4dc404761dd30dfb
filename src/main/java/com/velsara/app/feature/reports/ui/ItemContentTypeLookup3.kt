/*
 * Renders a teacher item as one full-width secondary button that navigates to the teacher route
 * plus the item id (id 7 gives "${Routes.TEACHER}/7"); the click does nothing when no navigation
 * callback is given.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzButtonVariant
import com.velsara.app.feature.reports.data.GeneralTeacherItemDto

@Composable
internal fun TeacherCardContent(item: GeneralTeacherItemDto, onNavigate: ((String) -> Unit)?) =
    DzButton(
        text = "O‘qituvchi analitikasi · alohida tahlil",
        onClick = { onNavigate?.invoke("${Routes.TEACHER}/${item.id}") },
        variant = DzButtonVariant.SECONDARY,
        fillMaxWidth = true,
    )
