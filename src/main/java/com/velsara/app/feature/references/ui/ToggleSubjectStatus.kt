/*
 * Toggles a subject's status by passing the "subjects" collection and the subject's id to the
 * repository, then hands the result to report with a confirmation text and a reload-key increment.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.SubjectRef

internal suspend fun toggleSubjectStatus(
    repository: ReferencesRepository,
    s: SubjectRef,
    st: RefState<SubjectRef>
) {
    report(
        repository.toggleStatus("subjects", s.id),
        "Status üýtgedildi"
    ) { st.reloadKey++ }
}
