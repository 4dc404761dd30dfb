/*
 * Defines a shared row body for a logout control: an icon followed by a bold label, laid out by
 * whatever Row-scoped slot receives it.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L

public val profileLogoutLambda: @Composable RowScope.() -> Unit =
    @Composable {
        // The icon has no description, so the text beside it serves as the spoken label for
        // accessibility.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Logout,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        // Color.Unspecified lets the text take the content color from its container, and the 10 dp
        // start padding spaces it from the icon.
        Text(
            text = L.logout,
            modifier = Modifier.padding(start = 10.dp),
            color = Color.Unspecified,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
