/*
 * Holds ready-made composable lambdas for the SMS center screen: icons, short labels, and the
 * empty and loading list rows. Because they are vals in a Kotlin object, each lambda is created
 * once and the same instance is passed every time, not rebuilt on each recomposition. The receiver
 * type of each lambda decides where it can be used.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal

internal object ComposableSingletonsSmsCenterScreen {
    /**
     * Teal copy icon whose content description is a fixed literal.
     */
    internal val copyIcon: @Composable () -> Unit = { androidx.compose.material3.Icon(

imageVector = androidx.compose.material.icons.Icons.Default.ContentCopy,

contentDescription = "Göçür",

tint = DzTeal) }
    /**
     * L.refresh is read inside the lambda body, so the description is looked up each time the icon
     * composes, not once when the object is initialised.
     */
    internal val refreshIcon: @Composable () -> Unit = { androidx.compose.material3.Icon(

imageVector = androidx.compose.material.icons.Icons.Default.Refresh,

contentDescription = L.refresh,

tint = DzNavy) }
    /**
     * No tint is given, so Icon falls back to its default tint from the surrounding content color.
     */
    internal val newSmsIcon: @Composable () -> Unit = { androidx.compose.material3.Icon(

imageVector = androidx.compose.material.icons.Icons.Default.Add,

contentDescription = "Täze SMS") }
    internal val settingsIcon: @Composable () -> Unit = { androidx.compose.material3.Icon(

imageVector = androidx.compose.material.icons.Icons.Default.Settings,

contentDescription = "Sazlamalar",

tint = DzNavy) }
    /**
     * The RowScope receiver means it can only be invoked inside a Row-based slot, such as a
     * button's content.
     */
    internal val clearFiltersText: @Composable RowScope.() -> Unit = { Text("Ähli filtrleri arassala",

color = DzMuted) }
    /**
     * The LazyItemScope receiver means it is meant as the body of a lazy list item, shown with
     * 24dp of top padding.
     */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = { DzEmptyState(

title = "SMS tapylmady",

icon = androidx.compose.material.icons.Icons.Default.Sms,

modifier = Modifier.padding(top = 24.dp)) }
    /**
     * A 24dp teal spinner centred in a full-width box with 12dp padding on every side.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = { Box(

modifier = Modifier.fillMaxWidth().padding(12.dp),

contentAlignment = Alignment.Center) { CircularProgressIndicator(

modifier = Modifier.size(24.dp),

color = DzTeal) } }
    /**
     * Also a RowScope label, but at 12sp in teal, smaller than the default text used by
     * clearFiltersText.
     */
    internal val transliterateText: @Composable RowScope.() -> Unit = { Text(

text = "Latyna öwür (Tygşytla)",

color = DzTeal,

fontSize = 12.sp) }
}
