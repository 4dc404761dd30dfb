/*
 * A no-argument callback that, when invoked, writes its captured user into orderTarget as the user
 * whose order is being set.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.users.data.AdminUserItem

internal class SetOrderTarget(
    private val user: AdminUserItem,
    private val orderTarget: MutableState<AdminUserItem?>,
) : () -> Unit {
    override fun invoke() {
        orderTarget.value = user
    }
}
