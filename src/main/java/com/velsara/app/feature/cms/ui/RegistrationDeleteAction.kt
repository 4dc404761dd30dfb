/*
 * Builds a click callback that marks a registration for deletion by storing it in the shared
 * delete state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.feature.cms.data.RegistrationItem

/**
 * Keyed on r, so the same lambda is reused until the item changes.
 */
@Composable
internal fun RegistrationDeleteAction(r: RegistrationItem, deleteState: MutableState<RegistrationItem?>): () -> Unit = remember(r) { { deleteState.value = r } }
