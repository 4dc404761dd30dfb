/*
 * Builds a click callback that opens a registration by writing it into the shared open state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.feature.cms.data.RegistrationItem

/**
 * Remembered per r, so recompositions with the same item return the same lambda.
 */
@Composable
internal fun RegistrationOpenAction(r: RegistrationItem, openState: MutableState<RegistrationItem?>): () -> Unit = remember(r) { { openState.value = r } }
