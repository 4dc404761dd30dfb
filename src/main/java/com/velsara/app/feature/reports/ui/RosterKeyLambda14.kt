/*
 * Turns a per-item key function into an index-based one. The key must be non-null, and an
 * out-of-range index throws.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

class RosterKeyLambda14 
constructor(private val key: ((CategoryStudentRosterItemDto) -> Any),
private val items: List<CategoryStudentRosterItemDto>): Function1<Int, Any>{
    override operator fun invoke(index: Int) = key(items[index])
  }
