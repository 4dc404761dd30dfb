/*
 * Supplies an empty column body that adds no children when invoked.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

val portalQrColumnContent: @Composable ColumnScope.() -> Unit = {}
