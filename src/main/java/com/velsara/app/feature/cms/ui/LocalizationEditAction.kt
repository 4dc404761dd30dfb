/*
 * Callback object that selects a localization item for editing by writing it into the shared
 * editState when invoked.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.LocalizationItem

internal class LocalizationEditAction(private val item: LocalizationItem,
    private val editState: MutableState<LocalizationItem?>) : Function0<Unit> {
    override fun invoke() { editState.value = item }
}
