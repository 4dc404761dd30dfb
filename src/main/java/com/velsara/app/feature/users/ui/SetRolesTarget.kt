/*
 * A no-argument callback that, when invoked, writes its captured user into rolesTarget as the user
 * whose roles are being edited.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.users.data.AdminUserItem

internal class SetRolesTarget(
    private val user: AdminUserItem,
    private val rolesTarget: MutableState<AdminUserItem?>,
) : () -> Unit {
    override fun invoke() {
        rolesTarget.value = user
    }
}
