/*
 * A no-argument callback that calls onEdit with the held item's id.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.BlogItem

internal class BlogScreenEditAction(private val onEdit: (Int) -> Unit, private val b: BlogItem) : () -> Unit { override fun invoke() { onEdit(b.id) } }
