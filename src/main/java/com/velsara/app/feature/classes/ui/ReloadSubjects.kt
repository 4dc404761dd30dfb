/*
 * Reloads subjects for one selected sub-category by handing its id, the repository and the target
 * state to loadSubjects.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName

internal suspend fun reloadSubjects(
    sc: IdName,
    repository: ClassesRepository,
    subjects: MutableState<List<IdName>>
) {
    loadSubjects(repository, subjects, sc.id)
}
