/*
 * Compares dcoin reasons only by whether their actionType is "revoke".
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.classes.data.DcoinReason

// Ordoneaza motivele astfel incat cele de tip "revoke" ajung la final.
private class RevokeLastComparator : Comparator<DcoinReason> {
    /**
     * Award against revoke gives 0 - 1 = -1; two of the same kind give 0.
     */
    override fun compare(a: DcoinReason, b: DcoinReason): Int =
        ((if (a.actionType == "revoke") 1 else 0) - (if (b.actionType == "revoke") 1 else 0))
}
