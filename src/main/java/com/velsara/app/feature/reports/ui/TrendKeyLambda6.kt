/*
 * Maps an index to the non-null key computed for items at that index; out-of-range indices throw.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.SubCategoryTrendDto

class TrendKeyLambda6 
constructor(private val key: ((SubCategoryTrendDto) -> Any),
private val items: List<SubCategoryTrendDto>): Function1<Int, Any>{
    override operator fun invoke(index: Int) = key(items[index])
  }
