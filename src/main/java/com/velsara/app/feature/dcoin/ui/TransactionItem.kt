/*
 * Renders the transaction at a list index in a DzCard through TransactionCard, along with a flag
 * that marks it as negative.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.dcoin.data.DcoinTransaction
import com.velsara.app.feature.dcoin.data.DcoinTypes

private class TransactionItem(
    private val items: List<DcoinTransaction>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val transaction = items[index]
        // The sign comes only from the transaction type, checked by DcoinTypes.isNegative, and
        // reaches TransactionCard as a boolean.
        val negative = DcoinTypes.isNegative(transaction.type)
        DzCard {
            TransactionCard(
                transaction = transaction,
                negative = negative
            )
        }
    }
}
