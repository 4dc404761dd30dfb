/*
 * Holds three composable lambdas as properties of a singleton object, so each lambda instance is
 * created once, when the object is first used, and reused by every caller. Two of them take a
 * RowScope receiver and fit row-style content slots.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.dzMuted

// Composable lambdas shared by the roles screen.
internal object ComposableSingletonsRolesScreen {
    /**
     * The icon carries a fixed contentDescription string for accessibility services.
     */
    internal val addRoleIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "T\u00e4ze hukuk go\u015fmak")
    }
    /**
     * The RowScope receiver lets this lambda be passed as row content, for example a Material3
     * button's content slot.
     */
    internal val selectAllLabel: @Composable RowScope.() -> Unit = {
        Text("\u00c4hlisini sa\u00fdla", fontSize = 12.sp)
    }
    /**
     * Uses the shared dzMuted theme color and the same 12sp size as the select-all label.
     */
    internal val clearLabel: @Composable RowScope.() -> Unit = {
        Text("Arassala", color = dzMuted, fontSize = 12.sp)
    }
}
