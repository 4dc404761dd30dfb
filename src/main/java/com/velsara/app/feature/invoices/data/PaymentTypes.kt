package com.velsara.app.feature.invoices.data

/** Payment type codes with their display labels; [selectable] lists the codes offered for selection. */
object PaymentTypes {
    const val CASH = 1
    const val CARD = 2
    const val BANK = 3
    const val DEPOSIT = 4   // not user-selectable
    /**
     * Labels duplicate those in name(), so keep both in sync. DEPOSIT is omitted.
     */
    val selectable = listOf(1 to "Nagt (Cash)", 2 to "Bank karty (Credit Card)", 3 to "Hasaplaşyk hasaby (Bank Account)")
    /**
     * Unknown codes show a dash instead of failing.
     */
    fun name(type: Int) = when (type) {
        1 -> "Nagt (Cash)"
        2 -> "Bank karty (Credit Card)"
        3 -> "Hasaplaşyk hasaby (Bank Account)"
        4 -> "Depozit (Deposit)"
        else -> "—"
    }
}
