/*
 * Collects reusable composable lambdas for the student profile screen: icons, button contents,
 * empty-state messages and list items, each created once as an object property. Their receiver
 * types decide where they can be called. ColumnScope pieces go inside a column-like container,
 * RowScope pieces inside a row such as a button's content, and LazyItemScope pieces only as lazy
 * list items.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.DzTealDark

object StudentProfileScreenComposables {
    val openSiteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.OpenInBrowser, L.openSite, tint = DzTeal)
    }
    val changePasswordIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Key, L.changePassword, tint = DzNavy)
    }
    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, L.refresh, tint = DzNavy)
    }
    /**
     * Shows full-width, centered, muted text with 12dp padding. As a ColumnScope extension it
     * compiles only where a ColumnScope receiver is in scope.
     */
    val noClassesContent: @Composable ColumnScope.() -> Unit = {
        Text(
            L.noClasses,
            Modifier.fillMaxWidth().padding(12.dp),
            color = DzMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    /**
     * Wraps the empty-classes message in a card so it stands as one lazy list item. The call works
     * only because DzCard's content lambda supplies a ColumnScope receiver.
     */
    val noClassesItem: @Composable LazyItemScope.() -> Unit = {
        DzCard { noClassesContent() }
    }
    /**
     * Renders a heading row, an icon plus a bold title, for the dcoin history rather than a
     * history entry. The 4dp top padding separates it from the item above.
     */
    val dcoinHistoryItem: @Composable LazyItemScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
            // A null description marks the icon as decorative, so the title beside it carries the
            // accessible label.
            Icon(Icons.Default.Toll, null, modifier = Modifier.size(18.dp), tint = DzOrange)
            Spacer(Modifier.width(8.dp))
            Text(
                L.dcoinHistory,
                color = DzNavy,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
    /**
     * Mirrors noClassesContent with a different string, so keep the two in step if the empty-state
     * style changes.
     */
    val noDcoinHistoryContent: @Composable ColumnScope.() -> Unit = {
        Text(
            L.noDcoinHistory,
            Modifier.fillMaxWidth().padding(12.dp),
            color = DzMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    val noDcoinHistoryItem: @Composable LazyItemScope.() -> Unit = {
        DzCard { noDcoinHistoryContent() }
    }
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, L.cancel, tint = DzNavy)
    }
    /**
     * The key icon has no description because the text next to it already names the action.
     */
    val changePasswordButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, null, modifier = Modifier.size(16.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text(L.changePassword, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
    }
    val photoCancelRequestContent: @Composable RowScope.() -> Unit = {
        Text(L.photoCancelRequest, color = DzRed, fontSize = 12.sp)
    }
    /**
     * A smaller 18dp refresh icon in darker teal that still keeps the localized refresh label.
     */
    val refreshTealDarkIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, L.refresh, modifier = Modifier.size(18.dp), tint = DzTealDark)
    }
    /**
     * This icon and contentCopyIcon have null descriptions, so accessibility services skip them.
     * The element that holds them must supply the label.
     */
    val qrCodeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.QrCode2, null, modifier = Modifier.size(18.dp), tint = DzTeal)
    }
    val contentCopyIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp), tint = DzNavy)
    }
}
