/*
 * Reloads the student list from the start by delegating to loadStudents with reset set to true.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun refreshStudents(
    repository: StudentsRepository,
    isLoading: MutableState<Boolean>,
    page: MutableState<Int>,
    isLoadingMore: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    search: MutableState<String>,
    students: SnapshotStateList<StudentItem>,
    total: MutableState<Int>,
) {
    // This wrapper only renames the screen's holders to loadStudents' parameters, for example
    // isLoading to loadingState and students to list; what reset changes is decided inside
    // loadStudents.
    loadStudents(
        repository = repository,
        loadingState = isLoading,
        pageState = page,
        loadingMoreState = isLoadingMore,
        errorState = errorMessage,
        searchState = search,
        list = students,
        totalState = total,
        reset = true,
    )
}
