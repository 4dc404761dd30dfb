/*
 * Deletes one shift by id under "shifts" through the repository, then passes the result to report
 * with a block incrementing st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.ShiftRef

internal suspend fun deleteShift(
    repository: ReferencesRepository,
    ref: ShiftRef,
    st: RefState<ShiftRef>
) {
    report(repository.delete("shifts", ref.id), "Pozuldy") {
        st.reloadKey++
    }
}
