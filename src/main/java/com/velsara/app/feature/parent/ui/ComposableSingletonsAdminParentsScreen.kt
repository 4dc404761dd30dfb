/*
 * Holds fixed, stateless composable lambdas for an admin parents screen: action icons, a spinner
 * row for a lazy list, and the body of a link-child button. Each one is a top-level val, so a
 * single lambda instance is created once and shared by every caller. None of them takes arguments
 * or reads state; what they show depends only on the L text values and the theme colors.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal

/**
 * The content description is the accessibility label for this SMS icon. The teal tint sets it
 * apart from addNewParentIcon, which sets no tint.
 */
internal val bulkParentPasswordSmsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Sms,
        contentDescription = L.bulkParentPasswordSms,
        tint = dzTeal
    )
}

internal val addNewParentIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = L.addNewParent
    )
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item. The 24.dp spinner
 * sits centered in a full-width box with 12.dp padding on every side, so the row is 48.dp tall (12
 * + 24 + 12).
 */
internal val circularProgressItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = dzTeal
        )
    }
}

/**
 * The RowScope receiver means this must fill a Row-style slot, such as a button's content. The
 * icon's description is null, so only the following Text supplies the L.linkChild label to
 * accessibility services.
 */
internal val linkChildButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.PersonAdd,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = dzTeal
    )
    Spacer(Modifier.width(4.dp))
    Text(
        L.linkChild,
        color = dzTeal,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * L.unlinkChild is the only label this small 14.dp navy close icon carries, since it has no text
 * beside it.
 */
internal val unlinkChildIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = L.unlinkChild,
        modifier = Modifier.size(14.dp),
        tint = dzNavy
    )
}
