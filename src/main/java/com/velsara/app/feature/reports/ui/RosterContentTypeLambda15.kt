/*
 * Turns a per-item content-type function into one taking an index, by applying it to items at that
 * index.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

class RosterContentTypeLambda15 
constructor(private val contentType: ((CategoryStudentRosterItemDto) -> Any?),
private val items: List<CategoryStudentRosterItemDto>): Function1<Int, Any?>{
    // An index outside items throws rather than returning null.
    override operator fun invoke(index: Int) = contentType(items[index])
  }
