/*
 * Turns a per-item content-type function into one taking an index, by looking the index up in
 * items.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StageComparisonItemDto

class StageContentTypeLambda3 
constructor(private val contentType: ((StageComparisonItemDto) -> Any?),
private val items: List<StageComparisonItemDto>): Function1<Int, Any?>{
    override operator fun invoke(index: Int) = contentType(items[index])
  }
