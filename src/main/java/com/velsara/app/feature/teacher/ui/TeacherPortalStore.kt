/*
 * Creates a TeacherPortalStore and keeps it across recompositions, tied to the caller's
 * composition coroutine scope.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.teacher.data.TeacherRepository

@Composable
fun rememberTeacherPortalStore(
    repository: TeacherRepository,
    classes: ClassesRepository,
): TeacherPortalStore {
    val scope = rememberCoroutineScope()
    // Keyed only on repository, so a new classes instance alone does not rebuild the store.
    return remember(repository) {
        TeacherPortalStore(repository, classes, scope)
    }
}
