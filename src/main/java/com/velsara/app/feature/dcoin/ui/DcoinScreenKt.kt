package com.velsara.app.feature.dcoin.ui

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.DzPrint
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher

// ───────────────── Print helpers ─────────────────

private fun teachersPage(list: List<DcoinTeacher>): DownloadedFile =
    DzPrint.table(
        baseName = "Dcoin_Mugallymlar",
        title = "Mugallymlary\u0148 Dcoin Hasabaty",
        subtitle = "Jemi: ${list.size} mugallym | Sene: ${DzDates.todayDmy()}",
        headers = listOf("Mugallymy\u0148 ady", "Wezipesi", "Email", "H\u00e4zirki Balans", "Beren M\u00f6\u00e7beri", "So\u0148ky T\u00e4zelenme"),
        rows = list.map { t ->
            listOf(
                t.fullName,
                t.job,
                t.email,
                "${DzNum.fmt(t.balance)} DC",
                "${DzNum.fmt(t.totalAwarded)} DC",
                t.lastUpdated ?: "\u2014"
            )
        }
    )

/**
 * Builds one row per student, in the same order as the six headers, so adding a column means
 * changing both lists. A deposit of 30 or more always prints as 30/30 with a suffix, hiding any
 * excess, while 12.5 prints as 12.5/30. A zero or negative deficit and a null update time both
 * print a dash. An empty list still gives a table with count 0.
 */
private fun studentsPage(list: List<DcoinStudent>): DownloadedFile =
    DzPrint.table(
        baseName = "Dcoin_Talyplar",
        title = "Talyplary\u0148 Dcoin Depozit & Balanslary",
        subtitle = "Jemi: ${list.size} talyp | Sene: ${DzDates.todayDmy()}",
        headers = listOf("Talyby\u0148 ady", "Jemi Balans", "30 DC Depozit", "Har\u00e7lap bol\u00fdan", "Depozit kemi", "So\u0148ky T\u00e4zelenme"),
        rows = list.map { s ->
            listOf(
                s.fullName,
                "${DzNum.fmt(s.balance)} DC",
                if (s.depositBalance >= 30) "30/30 DC (Doly)" else "${DzNum.fmt(s.depositBalance)}/30 DC",
                "${DzNum.fmt(s.spendableBalance)} DC",
                if (s.depositDeficit > 0) "${DzNum.fmt(s.depositDeficit)} DC" else "\u2014",
                s.lastUpdated ?: "\u2014"
            )
        }
    )
