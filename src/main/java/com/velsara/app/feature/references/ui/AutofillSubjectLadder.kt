/*
 * Runs the repository's subject-ladder autofill, then shows a message with the added count and
 * bumps the reload key on success, or shows the error on failure.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.SubjectRef

internal suspend fun autofillSubjectLadder(
    repository: ReferencesRepository,
    st: RefState<SubjectRef>,
    autofilling: MutableState<Boolean>
) {
    repository.autofillSubjectLadder()
        .onSuccess { result ->
            DzMessenger.show("${result.addedCount} sany \"indiki ders\" baglanyşygy goşuldy. Barlap düzediň.")
            st.reloadKey++
        }
        .onFailure { error -> DzMessenger.error(error) }
    // Reset after either outcome, so the caller's busy flag clears whether autofill succeeded or
    // failed.
    autofilling.value = false
}
