/*
 * Deletes the given branch through the repository under "branches", passing the outcome and a
 * block that increments st.reloadKey to report.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.BranchRef
import com.velsara.app.feature.references.data.ReferencesRepository

/** Branch'i siler ve sonucu bildirir. */
internal suspend fun deleteBranch(
    repository: ReferencesRepository,
    s: BranchRef,
    st: RefState<BranchRef>,
) {
    report(repository.delete("branches", s.id), "Pozuldy") { st.reloadKey++ }
}
