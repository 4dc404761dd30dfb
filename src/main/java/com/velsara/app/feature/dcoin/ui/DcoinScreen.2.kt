package com.velsara.app.feature.dcoin.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Toll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.components.openPrintPage
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher
import kotlinx.coroutines.CoroutineScope

// Bumps the reload key so the screen fetches its data again.
internal fun reload(reloadKey: MutableState<Int>) {
    // Only the change matters to readers of this key, not its value; Int overflow wraps but still
    // yields a new value.
    reloadKey.value = reloadKey.value + 1
}

@Composable
internal fun dcoinTopBar(
    onBack: () -> Unit,
    isAdminOrStaff: Boolean,
    scope: CoroutineScope,
    overview: DcoinOverviewDto?,
    overviewTeachers: List<DcoinTeacher>,
    overviewStudents: List<DcoinStudent>,
    dialog: MutableState<DcoinDialog>,
    selectedTab: String,
) {
    DzTopBar(title = L.dcoinManage, onBack = onBack) {
        // List order is menu order, so the two admin-only items, the always-present transfer, then
        // the admin-only allocation keep that sequence; the split admin checks exist to keep the
        // transfer item in between.
        val overflowActions = buildList {
            // Operations behind the flag
            if (isAdminOrStaff) {
                add(
                    DzAction(
                        label = "30 DC Başlangyç Depozit",
                        icon = Icons.Default.Savings,
                        onClick = { dialog.value = DcoinDialog.BulkDeposit },
                    ),
                )
            }
            if (isAdminOrStaff) {
                add(
                    DzAction(
                        label = "Mugallymlara Paýla",
                        icon = Icons.Default.Groups,
                        onClick = { dialog.value = DcoinDialog.Distribute },
                    ),
                )
            }

            // Always available
            add(
                DzAction(
                    label = "P2P Geçirim",
                    icon = Icons.Default.SwapHoriz,
                    onClick = { dialog.value = DcoinDialog.Transfer(null) },
                ),
            )

            if (isAdminOrStaff) {
                add(
                    DzAction(
                        label = "Mugallyma Dcoin ber",
                        icon = Icons.Default.Toll,
                        onClick = { dialog.value = DcoinDialog.Allocate(null) },
                    ),
                )
            }

            // Export
            when (selectedTab) {
                "transactions" -> add(dzExcelAction(scope, "Dcoin_Amallar", "Amallar", overview?.transactions ?: emptyList()) {
                    // Each col pairs a header with a field; columns come out in call order. A tab
                    // value other than the three matched adds no export item at all.
                    col("Amal №") { it.id }; col("Sene") { it.createdAt }
                    col("Görnüşi") { it.type }; col("Möçberi") { it.amount }
                    col("Sebäbi") { it.reason }; col("Girişen") { it.actorName }
                    col("Mugallym") { it.teacherName }; col("Talyp") { it.studentName }
                    col("Degişli Talyp") { it.relatedStudentName }
                    col("Talyp balansi") { it.studentBalanceAfter }
                })
                "students" -> {
                    // A null overview (not yet loaded) gives an export with headers and no rows
                    // rather than no action.
                    val students = overview?.students ?: emptyList()
                    add(dzExcelAction(scope, "Dcoin_Talyplar", "Talyplar", students) {
                        col("Talybyň ady") { it.fullName }; col("Jemi balans") { it.balance }
                        col("30 DC Depozit") { it.depositBalance }; col("Harçlap bolýan") { it.spendableBalance }
                        col("Depozit kemi") { it.depositDeficit }; col("Jemi gazanan") { it.lifetimeEarned }
                        col("Soňky täzelenme") { it.lastUpdated }
                    })
                    // The Excel export reads overview.students, but printing reads
                    // overviewStudents, so the two can differ. The print item appears only when
                    // that list has entries, while the export is added even when empty.
                    if (overviewStudents.isNotEmpty()) {
                        add(DzAction(
                            label = "Çap et",
                            icon  = Icons.Default.Print,
                            onClick = { openPrintPage(scope, studentsPage(overviewStudents)) },
                        ))
                    }
                }
                "teachers" -> {
                    add(dzExcelAction(scope, "Dcoin_Mugallymlar", "Mugallymlar", overview?.teachers ?: emptyList()) {
                        col("Mugallymyň ady") { it.fullName }; col("Email") { it.email }
                        col("Wezipesi") { it.job }; col("Häzirki balans") { it.balance }
                        col("Jemi beren möçberi") { it.totalAwarded }; col("Soňky täzelenme") { it.lastUpdated }
                    })
                    // Same split as the students tab: export from overview.teachers, print from
                    // overviewTeachers, print shown only for a non-empty list.
                    if (overviewTeachers.isNotEmpty()) {
                        add(DzAction(
                            label = "Çap et",
                            icon  = Icons.Default.Print,
                            onClick = { openPrintPage(scope, teachersPage(overviewTeachers)) },
                        ))
                    }
                }
            }
        }
        DzOverflowMenu(actions = overflowActions)
    }
}
