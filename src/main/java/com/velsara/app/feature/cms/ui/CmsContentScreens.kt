/*
 * Shared CMS composables: a delete label tinted with the theme's DzRed, plus sync and category
 * icons tinted DzNavy.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed

/**
 * As a RowScope extension, DeleteLabel can only be called inside Row-scoped content, such as a
 * button body.
 */
@Composable
internal fun RowScope.DeleteLabel() {
    Text(L.delete, color = DzRed)
}

@Composable
internal fun SyncIcon() {
    // The second argument is the icon's content description, which screen readers announce.
    Icon(Icons.Default.Sync, "Resx sinhronla\u015fdyr", tint = DzNavy)
}

@Composable
internal fun CategoryIcon() {
    Icon(Icons.Default.Category, "Wideo temalary", tint = DzNavy)
}
