/*
 * Maps a list index to the content type that contentType returns for the score distribution row at
 * that index.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.ScoreDistributionRowDto

class ItemContentTypeSelector3(
  private val contentType: Function1<ScoreDistributionRowDto, Any?>,
  private val items: List<ScoreDistributionRowDto>,
) : Function1<Int, Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
