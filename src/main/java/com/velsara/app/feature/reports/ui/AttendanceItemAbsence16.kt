/*
 * Renders one row of a student absence list from the row's index. The invoke operator looks up the
 * student, builds a label from the consecutive absent lesson count and passes it to AbsenceCard
 * with five remembered callbacks. The SMS and history callbacks only write this row's student into
 * the shared MutableState holders, so the code that reads smsTarget or historyTarget decides what
 * happens next. The copy callback puts a multi-line summary of the student on the clipboard and
 * shows a message.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.buildAnnotatedString
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class AttendanceItemAbsence16(
  private val items: List<AbsenceStudentDto>,
  private val canSms: Boolean,
  private val uri: UriHandler,
  private val clipboard: ClipboardManager,
  private val onNavigate: (AbsenceStudentDto) -> Unit,
  private val smsTarget: MutableState<AbsenceStudentDto?>,
  private val historyTarget: MutableState<AbsenceStudentDto?>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // items[index] throws if index is outside the list, so the lazy list must be sized from this
    // same list.
    val dto = items[index]
    val s = "Yzygiderli gatnaşmady: ${dto.consecutiveAbsentLessons} sapak"
    val onOpenMaps = remember(uri) {
      { url: String ->
        uri.openUri(url)
      }
    }
    // Keyed on dto so that a reused row showing a different student gets a new lambda instead of
    // one that still writes the old student.
    val onSms = remember(dto) {
      {
        smsTarget.value = dto
      }
    }
    val onHistory = remember(dto) {
      {
        historyTarget.value = dto
      }
    }
    val onClip = remember(clipboard, dto) {
      {
        clipboard.setText(
          buildAnnotatedString {
            append("Okuwçy: ${dto.fullName}\n")
            // Null fields print a fixed placeholder, such as "?" here, instead of the text "null".
            append("Synp: ${dto.className} (Sapak ${dto.lastAbsentLesson ?: "?"})\n")
            append("Aranyň ady: ${dto.parentName ?: "Bellenmedi"}\n")
            append("Aranyň nomeri: ${dto.parentPhone ?: "Bellenmedi"}\n")
            append("Gatnaşygy ýok sebäbi: ${dto.consecutiveAbsentLessons} sapak yzygiderli.\n")
            append("Ýeri Bellenmedi.")
          }
        )
        DzMessenger.show("Doly maglumat okuwçynyň telefonyna göçürildi")
      }
    }
    val onOpen = remember(onNavigate, dto) {
      {
        onNavigate(dto)
      }
    }
    AbsenceCard(
      dto,
      s,
      canSms,
      onOpenMaps,
      onSms,
      onHistory,
      onClip,
      onOpen,
    )
  }
}
