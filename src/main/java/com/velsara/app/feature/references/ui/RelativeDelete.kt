/*
 * Deletes one relative by id under "relatives" through the repository, then passes the result to
 * report with a block incrementing st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.RelativeRef

internal suspend fun deleteRelative(
    repository: ReferencesRepository,
    ref: RelativeRef,
    st: RefState<RelativeRef>
) {
    report(repository.delete("relatives", ref.id), "Pozuldy") {
        st.reloadKey++
    }
}
