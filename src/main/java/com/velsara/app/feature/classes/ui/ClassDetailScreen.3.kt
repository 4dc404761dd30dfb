package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassInfoDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName
import kotlinx.coroutines.CoroutineScope
import kotlin.collections.listOfNotNull

// Body of the class detail screen: the loading, error and empty states,
// the teacher and schedule details, and the lists of students.
@Composable
internal fun classDetailContent(
    detail: ClassDetailDto?,
    data: ClassInfoDto?,
    isTeacherView: Boolean,
    onClassLookup: (IdName) -> Unit,
    scope: CoroutineScope,
    repository: ClassesRepository,
    uriHandler: UriHandler,
    sessionRepository: SessionRepository,
    adminUserId: Int,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    reloadKey: MutableState<Int>,
    detailStudentDialog: MutableState<ClassStudentItem?>,
    quitExpanded: MutableState<Boolean>,
    padding: PaddingValues,
) {
    Box(
      modifier = Modifier.fillMaxSize().padding(padding),
      contentAlignment = Alignment.TopStart,
    ) {
      // Branch order matters. Loading hides everything else, and an error replaces the content
      // only while there is no detail to show, so a failed refresh keeps the last loaded class on
      // screen.
      when {
        loading.value -> DzLoadingBox(text = "Ýüklenýär...")
        // The non-null assertion holds because this branch is only reached when error.value is not
        // null.
        error.value != null && detail == null -> DzErrorState(
          message = error.value!!,
          onRetry = { reload(reloadKey) },
        )
        // Both objects are needed to draw the content, so a partial result falls back to the empty
        // state.
        detail == null || data == null -> DzEmptyState(message = "Synp tapylmady")
        else -> {
          LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding =
              PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            // In the teacher view the card would hold only the Dcoin chip, so it is left out when
            // that chip is hidden. This keeps an empty card from showing.
            if (!isTeacherView || (detail.canAwardDcoin && detail.isDcoinEnabled)) {
              item(key = "header") {
                DzCard {
                  // The balance chip appears only when both flags are true.
                  if (detail.canAwardDcoin && detail.isDcoinEnabled) {
                    DzChip(
                      text =
                        "Dcoin balansyňyz: ${DzNum.fmt(detail.teacherDcoinBalance)} DC",
                      containerColor = DzOrange,
                      contentColor = Color.White,
                    )
                    Spacer(Modifier.height(8.dp))
                  }
                  if (!isTeacherView) {
                    // Main and supporting teachers fall back to the placeholder only on null, so a
                    // blank name shows an empty value. The second main teacher line is dropped
                    // when the name is null or blank.
                    InfoLine("Mugallym", data.mainTeacherName ?: "Bellenmedik", DzTeal)
                    if (!data.secondMainTeacherName.isNullOrBlank()) {
                      InfoLine("2-nji mugallym", data.secondMainTeacherName, DzTeal)
                    }
                    InfoLine("Kömekçi mugallym", data.supportingTeacherName ?: "Bellenmedik", DzTeal)
                    // Active substitution, if any.
                    if (!data.substituteTeacherName.isNullOrBlank()) {
                      // The start date is written when present. The end date is added only when it
                      // is non-blank and differs from the start, so a one-day substitution shows a
                      // single date.
                      val dateRange = buildString {
                        data.substituteStartDate?.let { append(DzDates.toDmy(it)) }
                        if (!data.substituteEndDate.isNullOrBlank() &&
                          data.substituteEndDate != data.substituteStartDate) {
                          append(" - "); append(DzDates.toDmy(data.substituteEndDate))
                        }
                      }
                      InfoLine(
                        "Zamena",
                        data.substituteTeacherName + if (dateRange.isNotBlank()) " ($dateRange)" else "",
                        Color(0xFFD97706),
                      )
                    }
                    // The precedingClasses list wins. The single precedingClass is used only when
                    // that list is empty, and listOfNotNull turns a null into an empty list so
                    // nothing is drawn.
                    val preceding =
                      data.precedingClasses.ifEmpty { listOfNotNull(data.precedingClass) }
                    if (preceding.isNotEmpty()) {
                      Spacer(Modifier.height(6.dp))
                      Text(
                        if (preceding.size > 1) "Öňki synplar:" else "Öňki synp:",
                        color = DzMuted,
                        fontSize = 12.sp,
                      )
                      DzFlowRow {
                        preceding.forEach { pc ->
                          DzChip(
                            text = "← ${pc.name}",
                            modifier =
                              Modifier.clickable { onClassLookup(pc) },
                          )
                        }
                      }
                    }
                    // Sequel (indiki) classes, tappable to navigate.
                    if (data.sequelClasses.isNotEmpty()) {
                      Spacer(Modifier.height(6.dp))
                      Text(
                        "Indiki synp:",
                        color = DzMuted,
                        fontSize = 12.sp,
                      )
                      DzFlowRow {
                        data.sequelClasses.forEach { sq ->
                          DzChip(
                            text = "${sq.name} →",
                            containerColor = Color(0xFFECFDF5),
                            contentColor = Color(0xFF047857),
                            modifier =
                              Modifier.clickable { onClassLookup(sq) },
                          )
                        }
                      }
                    }
                    Spacer(Modifier.height(8.dp))
                    Box(
                      Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(DzBorderLight)
                    )
                    Spacer(Modifier.height(8.dp))
                    // Schedule grid, two cells per row.
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      // Each cell takes weight 1f, which gives two equal columns. The same split
                      // repeats in every row of the grid.
                      GridCell("Tapgyr", data.stageName, Modifier.weight(1f))
                      GridCell("Smena", data.shiftName, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      GridCell("Şahamça", data.branchName, Modifier.weight(1f))
                      GridCell("Otag", data.roomName, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      GridCell("Ders", data.subjectName, Modifier.weight(1f))
                      GridCell("Günler", data.weekdaysText, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                      Modifier,
                      verticalAlignment = Alignment.Top,
                    ) {
                      GridCell("Başlanýan senesi", data.startDate, Modifier.weight(1f))
                      GridCell("Gutarýan senesi", data.endDate, Modifier.weight(1f))
                    }
                  }
                }
              }
            }
            item(key = "students-title") {
              Text(
                "Synpdaky talyplar (${detail.students.size})",
                color = DzNavy,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
              )
            }
            if (detail.students.isEmpty()) {
              item(key = "no-students") {
                Text(
                  "Bu synpda entek talyp ýok.",
                  color = DzMuted,
                  fontSize = 12.sp,
                )
              }
            }
            // Keys come from classStudentsId and must be unique within the list, because Compose
            // rejects duplicate keys in a lazy list. The "s-" and "q-" prefixes keep active and
            // quit rows from colliding with each other and with the fixed item keys.
            items(
              detail.students.size,
              key = { "s-${detail.students[it].classStudentsId}" },
            ) { idx ->
              val s = detail.students[idx]
              // A dialog change writes to detailStudentDialog, and a reload request goes to
              // reload(reloadKey). Both states belong to the caller, so they outlive this item.
              classDetailStudentItem(
                s = s,
                isTeacherView = isTeacherView,
                onStudentClick = onClassLookup,
                uriHandler = uriHandler,
                sessionRepository = sessionRepository,
                scope = scope,
                repository = repository,
                adminUserId = adminUserId,
                data = data,
                detail = detail,
                onDcoinDialogChange = { next ->
                  detailStudentDialog.value = next
                },
                onReload = { reload(reloadKey) },
              )
            }
            // Collapsible "Klasdan çykanlar" section, shown only when the list
            // is not empty.
            if (detail.quitStudents.isNotEmpty()) {
              // The header stays visible whenever there are quit students. Only the rows below it
              // follow quitExpanded.
              item(key = "quit-title") {
                Row(
                  modifier = Modifier
                    .fillMaxWidth()
                    .clickable { quitExpanded.value = !quitExpanded.value }
                    .padding(vertical = 4.dp),
                  verticalAlignment = Alignment.CenterVertically,
                ) {
                  Text(
                    "Klasdan çykanlar (${detail.quitStudents.size})",
                    color = DzRed,
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f),
                  )
                  // The title text beside the icon already names the section, so the icon gets no
                  // content description.
                  Icon(
                    imageVector =
                      if (quitExpanded.value) Icons.Filled.ExpandLess
                      else Icons.Filled.ExpandMore,
                    contentDescription = null,
                    tint = DzRed,
                  )
                }
              }
              if (quitExpanded.value) {
                items(
                  detail.quitStudents.size,
                  key = { "q-${detail.quitStudents[it].classStudentsId}" },
                ) { idx ->
                  classDetailQuitStudentItem(
                    s = detail.quitStudents[idx],
                    isTeacherView = isTeacherView,
                    onStudentClick = onClassLookup,
                    uriHandler = uriHandler,
                  )
                }
              }
            }
          }
        }
      }
    }
}
