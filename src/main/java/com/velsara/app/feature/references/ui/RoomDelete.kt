/*
 * Deletes one room by id under "rooms" through the repository, then passes the result to report
 * with a block incrementing st.reloadKey.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.RoomRef

internal suspend fun deleteRoom(
    repository: ReferencesRepository,
    ref: RoomRef,
    st: RefState<RoomRef>
) {
    report(repository.delete("rooms", ref.id), "Pozuldy") {
        st.reloadKey++
    }
}
