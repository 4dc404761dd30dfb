/*
 * Renders one event card in a lazy list and wires its actions to shared state. Registering calls
 * the repository in the given scope. Cancelling only records the target event, and previewing
 * stores an image URL.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentEventItemDto
import com.velsara.app.feature.student.data.StudentPortalRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.StudentEventItem(
  items: List<StudentEventItemDto>,
  index: Int,
  isTk: Boolean,
  scope: CoroutineScope,
  repository: StudentPortalRepository,
  busyEventId: MutableState<Int?>,
  previewImageUrl: MutableState<String?>,
  reloadKey: MutableState<Int>,
  cancelTarget: MutableState<StudentEventItemDto?>,
) {
  val dto = items[index]
  // A single nullable id means at most one card shows busy at a time.
  val busy = busyEventId.value == dto.id
  val onPreview = remember { { url: String -> previewImageUrl.value = url } }
  val onRegister = remember<() -> Unit>(dto, scope, repository) {
    {
      // This is set before launching so the card turns busy immediately, not when the request
      // returns.
      busyEventId.value = dto.id
      scope.launch {
        repository.registerForEvent(dto.id)
          .onSuccess { response ->
            DzMessenger.show(
              response.message?.takeIf { it.isNotBlank() } ?: L.success,
            )
            reloadKey.value += 1
          }
          .onFailure { DzMessenger.error(it) }
        // Cleared after success or failure, matching cancelRegistration.
        busyEventId.value = null
      }
    }
  }
  // No repository call happens here; the event is only recorded in cancelTarget.
  val onCancel = remember(dto) { { cancelTarget.value = dto } as () -> Unit }
  StudentEventCard(
    dto,
    isTk,
    busy,
    onPreview,
    onRegister,
    onCancel,
  )
}
