/*
 * Builds the student portal store once per repository, tied to a coroutine scope that lives as
 * long as the calling composition.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.velsara.app.feature.student.data.StudentPortalRepository

@Composable
fun rememberStudentPortalStore(repository: StudentPortalRepository): StudentPortalStore {
    val scope = rememberCoroutineScope()
    return remember(repository) { StudentPortalStore(repository, scope) }
}
