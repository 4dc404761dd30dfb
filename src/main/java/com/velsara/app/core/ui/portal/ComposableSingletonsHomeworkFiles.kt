/*
 * Keeps one shared composable lambda that draws a small outlined close icon, ready to pass as an
 * icon slot.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L

/**
 * As a top-level val, every caller reuses this same lambda instance across recompositions.
 */
val deleteIconLambda: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = L.delete,
            modifier = Modifier.size(18.dp),
            tint = Pp.muted,
        )
    }
