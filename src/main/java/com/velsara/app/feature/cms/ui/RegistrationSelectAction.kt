/*
 * Builds a file-private click callback that writes the registration into openState, in the same
 * way as the open action.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.feature.cms.data.RegistrationItem

/**
 * Keyed on r, so a new lambda is created only when the item changes.
 */
@Composable
private fun RegistrationSelectAction(r: RegistrationItem, openState: MutableState<RegistrationItem?>): () -> Unit = remember(r) { { openState.value = r } }
