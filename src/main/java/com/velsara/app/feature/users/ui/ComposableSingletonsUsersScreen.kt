/*
 * Keeps two icon lambdas as properties of a singleton object, so each instance is built once and
 * shared by every caller.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzNavy

// Composable lambdas shared by the users screen.
internal object ComposableSingletonsUsersScreen {
    /**
     * Tinted with dzNavy, and its description is read from L.roles each time the lambda composes.
     */
    internal val rolesIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Security, contentDescription = L.roles, tint = dzNavy)
    }
    /**
     * Unlike rolesIcon, keeps the default tint and uses a hard-coded description string.
     */
    internal val addUserIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "T\u00e4ze ulanyjy go\u015fmak")
    }
}
