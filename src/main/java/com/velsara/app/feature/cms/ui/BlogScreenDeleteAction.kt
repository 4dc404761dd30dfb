/*
 * A no-argument callback that, when invoked, writes its held blog item into delState for other
 * code to read.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.BlogItem

internal class BlogScreenDeleteAction(private val b: BlogItem, private val delState: MutableState<BlogItem?>) : () -> Unit { override fun invoke() { delState.value = b } }
