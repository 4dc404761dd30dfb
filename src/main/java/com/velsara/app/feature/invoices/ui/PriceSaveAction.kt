/*
 * Creates or updates a price through the repository, reports the outcome through DzMessenger, and
 * then clears the saving flag.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.invoices.data.InvoicesRepository
import com.velsara.app.feature.invoices.data.PriceItem
import com.velsara.app.feature.invoices.data.SavePriceRequest

internal suspend fun savePriceAction(
    isEdit: Boolean, repository: InvoicesRepository, editTarget: PriceItem?,
    request: SavePriceRequest, onSaved: () -> Unit, saving: MutableState<Boolean>
) {
    // When isEdit is true, editTarget must be non-null, because !! throws otherwise.
    val result = if (isEdit) repository.updatePrice(editTarget!!.id, request)
    else repository.createPrice(request)
    result.onSuccess {
        DzMessenger.show(if (isEdit) "Nyrh üýtgedildi" else "Nyrh goşuldy")
        onSaved()
    }
    result.onFailure { DzMessenger.show(it.message ?: "Ýatda saklap bolmady") }
    // This runs after both branches, so saving is cleared after a success and after a failed
    // Result.
    saving.value = false
}
