/*
 * Click handler that asks the UriHandler to open a tel: URI built from the item's phone field.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.platform.UriHandler
import com.velsara.app.feature.reports.data.UnpaidStudentItemDto

internal class CallPhoneClick(
    private val uri: UriHandler,
    private val dto: UnpaidStudentItemDto,
) : () -> Unit {
    override fun invoke() = uri.openUri("tel:${dto.phone}")
}
