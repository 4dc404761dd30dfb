/*
 * Reloads sub-categories for one selected category by handing its id, the repository and the
 * target state to loadSubCategories.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName

internal suspend fun reloadSubCategories(
    c: IdName,
    repository: ClassesRepository,
    subCategories: MutableState<List<IdName>>
) {
    loadSubCategories(repository, subCategories, c.id)
}
