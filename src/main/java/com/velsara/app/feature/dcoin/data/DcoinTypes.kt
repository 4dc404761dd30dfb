package com.velsara.app.feature.dcoin.data

/** Operation type code → Turkmen label + sign convention. */
object DcoinTypes {
    /**
     * Matching is exact and case-sensitive; any unrecognised code is shown as the raw code itself
     * rather than failing.
     */
    fun label(type: String): String = when (type) {
        "InitialDeposit"        -> "30 DC Depozit"
        "DepositReplenishment"  -> "Depozit satyn alyndy"
        "Allocation"            -> "Mugallyma berlen"
        "Award"                 -> "Sylaglanan"
        "InvoiceDiscount"       -> "Okuw arzanladyşy"
        "TransferSent"          -> "P2P Ugradyldy"
        "TransferReceived"      -> "P2P Alyndy"
        "Revoke"                -> "Yzyna alnan"
        else                    -> type
    }

    /** Negative tones for revoke / discount / outgoing transfer; everything else is positive. */
    fun isNegative(type: String): Boolean = when (type) {
        "Revoke", "InvoiceDiscount", "TransferSent" -> true
        else                                        -> false
    }
}
