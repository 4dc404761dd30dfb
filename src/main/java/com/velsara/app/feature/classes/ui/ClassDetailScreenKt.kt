package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassInfoDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import kotlinx.coroutines.CoroutineScope

/**
 * Entries that open a dialog only write state.value; this function does not show the dialog
 * itself.
 */
@Composable
private fun RowScope.ClassDetailTopBarActions(
  detail: ClassDetailDto?,
  onNavigate: (AppRoute) -> Unit,
  classId: Int,
  showAddStudent: Boolean,
  repository: SessionRepository,
  scope: CoroutineScope,
  classInfo: ClassInfoDto?,
  state: MutableState<DetailDialog?>,
) {
  // While detail is null nothing is drawn, so no actions or menu appear until the class detail has
  // loaded.
  if (detail != null) {
    if (detail.canManageTeaching) {
      IconButton(onClick = { onNavigate(AppRoute.ClassAttendances(classId)) }) {
        Icon(Icons.Default.FactCheck, contentDescription = "Ýoklamalar")
      }
    }
    // Exams open with either permission, while attendances need canManageTeaching alone.
    if (detail.canManageTeaching || detail.canManageExams) {
      IconButton(onClick = { onNavigate(AppRoute.ClassExams(classId)) }) {
        Icon(Icons.Default.Quiz, contentDescription = "Synaglar")
      }
    }
    DzOverflowMenu(
      buildList {
        if (detail.canManageClasses) {
          add(DzAction("Synpy üýtgetmek", Icons.Default.Edit, onClick = { onNavigate(AppRoute.ClassEdit(classId)) }))
        }
        // Teacher editing is left out whenever showAddStudent is true, even if canManageTeachers
        // is set.
        if (!showAddStudent && detail.canManageTeachers) {
          add(DzAction("Mugallymlary düzet", Icons.Default.People, onClick = { state.value = DetailDialog.Teachers }))
        }
        if (repository.isAdmin() || repository.isReception()) {
          add(DzAction("SMS ugrat", Icons.Default.Sms, onClick = { state.value = DetailDialog.Sms }))
        }
        if (repository.can("StudentsManage") || repository.isAdmin()) {
          add(DzAction(L.sendPasswordSms, Icons.Default.Key, onClick = { state.value = DetailDialog.PasswordSms }))
        }
        // The export entry is offered only when there are rows to write.
        if (detail.students.isNotEmpty()) {
          // Falls back to the numeric classId when the name is null or blank, e.g. classId 12
          // gives "Synp_12_talyplar".
          val name = classInfo?.name?.takeIf { it.isNotBlank() } ?: classId
          add(
            dzExcelAction(
              scope = scope,
              fileName = "Synp_${name}_talyplar",
              sheetName = "Talyplar",
              rows = detail.students,
            ) {
              col("ID") { it.studentId }
              col("Doly ady") { it.displayName }
              col("Doglan senesi") { it.birthDate }
              col("Resminama") { it.documentDisplay }
              col("Mobil telefon") { it.mobilePhone }
              col("Hossary") { it.parent }
              col("Öý telefony") { it.homePhone }
              // getOrNull keeps students with fewer than three exams from throwing; missing exams
              // yield null.
              col("Synag 1") { it.exams.getOrNull(0) }
              col("Synag 2") { it.exams.getOrNull(1) }
              col("Synag 3") { it.exams.getOrNull(2) }
              // An average of zero or below yields null instead of the number, so ungraded
              // students do not show a 0 average.
              col("Ortaça") { it.averageGrade.takeIf { g -> g > 0 } }
              col("Kitap") { if (it.hasBook) "Hawa" else "Ýok" }
              col("Dcoin") { it.dcoinBalance }
            },
          )
        }
        if (detail.quitStudents.isNotEmpty()) {
          val name = classInfo?.name?.takeIf { it.isNotBlank() } ?: classId
          add(
            dzExcelAction(
              scope = scope,
              fileName = "Synp_${name}_cykanlar",
              sheetName = "Klasdan çykanlar",
              rows = detail.quitStudents,
              label = "Çykanlar — Excel (.xlsx)",
            ) {
              col("ID") { it.studentId }
              col("Doly ady") { it.displayName }
              col("Mobil telefon") { it.mobilePhone }
              col("Hossary") { it.parent }
              col("Öý telefony") { it.homePhone }
              col("Synag 1") { it.exams.getOrNull(0) }
              col("Synag 2") { it.exams.getOrNull(1) }
              col("Synag 3") { it.exams.getOrNull(2) }
              col("Ortaça") { it.averageGrade.takeIf { g -> g > 0 } }
              col("Şertnama №") { it.agreementNo }
              col("Başlan senesi") { it.startDate }
              col("Çykan senesi") { it.endDate }
            },
          )
        }
      },
    )
  }
}

@Composable
fun ClassDetailAddStudentFab(showAddStudent: Boolean, state: MutableState<DetailDialog?>) {
  // The same showAddStudent flag hides the teachers entry in the overflow menu.
  if (showAddStudent) {
    ExtendedFloatingActionButton(
      text = { Text("Okuwçy goş") },
      icon = { Icon(Icons.Default.PersonAdd, contentDescription = null) },
      onClick = { state.value = DetailDialog.AddStudent },
      containerColor = dzTeal,
      contentColor = Color.White,
    )
  }
}
