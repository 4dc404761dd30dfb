/*
 * InvConfirm is sealed, so a when over it can cover all five cases without an else branch.
 */
package com.velsara.app.feature.invoices.ui

import com.velsara.app.feature.invoices.data.PaymentDto

sealed interface InvConfirm {
    /**
     * This is the only case that carries data: an index and a PaymentDto.
     */
    data class DeletePayment(val index: Int, val payment: PaymentDto) : InvConfirm
    data object SetCompleted : InvConfirm
    data object SetNotCompleted : InvConfirm
    data object PassToDeposit : InvConfirm
    data object Cashback : InvConfirm
}
