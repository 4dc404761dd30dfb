/*
 * Deletes the given category through the repository under "categories", passing the outcome and a
 * block that increments st.reloadKey to report.
 */
package com.velsara.app.feature.references.ui

import com.velsara.app.feature.references.data.CategoryRef
import com.velsara.app.feature.references.data.ReferencesRepository

/** Category'yi siler ve sonucu bildirir. */
internal suspend fun deleteCategory(
    repository: ReferencesRepository,
    s: CategoryRef,
    st: RefState<CategoryRef>,
) {
    report(repository.delete("categories", s.id), "Pozuldy") { st.reloadKey++ }
}
