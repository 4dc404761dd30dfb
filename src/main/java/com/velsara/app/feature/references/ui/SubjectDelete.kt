/*
 * Deletes one subject by id under "subjects" through the repository, then passes the result to
 * report with a block incrementing st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.SubjectRef

internal suspend fun deleteSubject(
    repository: ReferencesRepository,
    ref: SubjectRef,
    st: RefState<SubjectRef>
) {
    report(repository.delete("subjects", ref.id), "Pozuldy") {
        st.reloadKey++
    }
}
