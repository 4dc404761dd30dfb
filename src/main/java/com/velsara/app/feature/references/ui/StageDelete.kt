/*
 * Deletes one stage by id under "stages" through the repository, then passes the result to report
 * with a block incrementing st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.StageRef

internal suspend fun deleteStage(
    repository: ReferencesRepository,
    ref: StageRef,
    st: RefState<StageRef>
) {
    report(repository.delete("stages", ref.id), "Pozuldy") {
        st.reloadKey++
    }
}
