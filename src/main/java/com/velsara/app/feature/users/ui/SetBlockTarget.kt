/*
 * A no-argument callback that, when invoked, writes its captured user into blockTarget as the user
 * the block action applies to.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.users.data.AdminUserItem

internal class SetBlockTarget(
    private val user: AdminUserItem,
    private val blockTarget: MutableState<AdminUserItem?>,
) : () -> Unit {
    override fun invoke() {
        blockTarget.value = user
    }
}
