/*
 * Closed set of dialogs the dcoin screen can open; the object cases carry no data, while the
 * others hold the student, reason or teacher they act on.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher

/** 디코인 화면의 다이얼로그 종류. */
internal sealed interface DcoinDialog {
    data object Distribute : DcoinDialog
    data object BulkDeposit : DcoinDialog
    /**
     * The student may be null here, whereas Replenish and Revoke always require one.
     */
    data class Transfer(val student: DcoinStudent?) : DcoinDialog
    data class Replenish(val student: DcoinStudent) : DcoinDialog
    data class Revoke(val student: DcoinStudent) : DcoinDialog
    data class Reason(val reason: DcoinReason?) : DcoinDialog
    data class Allocate(val teacher: DcoinTeacher?) : DcoinDialog
}
