/*
 * Flips one shift's status by id under "shifts" through the repository, then passes the result to
 * report with a block incrementing st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.ShiftRef

internal suspend fun toggleShift(
    repository: ReferencesRepository,
    ref: ShiftRef,
    st: RefState<ShiftRef>
) {
    report(repository.toggleStatus("shifts", ref.id), "Status üýtgedildi") {
        st.reloadKey++
    }
}
