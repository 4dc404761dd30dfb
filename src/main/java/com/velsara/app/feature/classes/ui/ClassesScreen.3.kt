package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.classes.data.ClassItem
import kotlinx.coroutines.CoroutineScope

@Composable
private fun RowScope.classesTopBarActions(
    hideActions: Boolean,
    scope: CoroutineScope,
    classes: SnapshotStateList<ClassItem>,
    showClassesFilters: MutableState<Boolean>,
    activeFilterCount: Int
) {
    // When hideActions is true, both the filter button and the export menu are left out.
    if (!hideActions) {
        // Only raises the flag; whatever reads showClassesFilters opens the filters.
        IconButton(onClick = { showClassesFilters.value = true }) {
            BadgedBox(
                badge = {
                    // Badge shows how many filters are active
                    if (activeFilterCount > 0) {
                        Badge { Text(activeFilterCount.toString()) }
                    }
                }
            ) {
                Icon(Icons.Default.FilterList, contentDescription = null)
            }
        }
        // Copies the list so the export works on the rows as of this composition, not on later
        // changes to classes.
        val dList = classes.toList()
        DzOverflowMenu(
            listOf(
                dzExcelAction(scope, "Synplar", "Synplar", dList) {
                    // The order of these col calls sets the column order in the exported sheet.
                    col("№") { it.displayOrder }
                    col("ID") { it.classId }
                    col("Synp ady") { it.name }
                    col("Tapgyr") { it.stageName }
                    col("Smena") { it.shiftName }
                    col("Ders") { it.subjectName }
                    col("Otag") { it.roomName }
                    // A class without a teacher gets a dash in the sheet rather than an empty or
                    // null cell.
                    col("Mugallym") { it.teacherName ?: "—" }
                    col("Günleri") { it.classDays }
                    col("Wagty") { it.time }
                    col("Sagat") { it.hours }
                    col("Kategoriýa") { it.category }
                    col("Talyplar sany") { it.studentCount }
                    col("Başlanýan senesi") { it.startDate }
                    col("Gutarýan senesi") { it.endDate }
                }
            )
        )
    }
}

@Composable
private fun ClassesFabIf(canShow: Boolean, onNavigate: (AppRoute) -> Unit) {
    if (canShow) {
        // The FAB always opens ClassEdit with a null argument.
        FloatingActionButton(
            onClick = { onNavigate(AppRoute.ClassEdit(null)) },
            containerColor = DzTeal,
            contentColor = Color.White
        ) {
            Icon(Icons.Default.Add, contentDescription = null)
        }
    }
}
