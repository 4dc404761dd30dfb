/*
 * Turns a per-item content-type function into one taking an index, by looking the index up in
 * items.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.SubCategoryTrendDto

class TrendContentTypeLambda7 
constructor(private val contentType: ((SubCategoryTrendDto) -> Any?),
private val items: List<SubCategoryTrendDto>): Function1<Int, Any?>{
    override operator fun invoke(index: Int) = contentType(items[index])
  }
