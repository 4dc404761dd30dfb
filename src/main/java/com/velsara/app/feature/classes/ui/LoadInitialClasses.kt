/*
 * Provides a non-appending class load. It takes the repository, page size, role flag and the
 * Compose state holders for loading flags, paging, filters, results and filter options. It hands
 * every one of them unchanged to loadClasses.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ShiftFilterOption
import com.velsara.app.feature.classes.data.StageFilterOption

/**
 * Returns whatever loadClasses returns. The caller's MutableState and SnapshotStateList objects
 * are passed as the same instances, so any writes loadClasses makes land directly in the caller's
 * state. Its only added argument is append fixed to false.
 */
suspend fun loadInitialClasses(
    repository: ClassesRepository,
    pageSize: Int,
    isTeacher: Boolean,
    isLoading: MutableState<Boolean>,
    page: MutableState<Int>,
    isLoadingMore: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    search: MutableState<String>,
    stageId: MutableState<Int?>,
    shiftId: MutableState<Int?>,
    classDays: MutableState<String?>,
    classes: SnapshotStateList<ClassItem>,
    total: MutableState<Int>,
    stages: MutableState<List<StageFilterOption>>,
    shifts: MutableState<List<ShiftFilterOption>>,
    stageInitialized: MutableState<Boolean>,
) = loadClasses(
    repository = repository,
    pageSize = pageSize,
    isTeacher = isTeacher,
    isLoading = isLoading,
    page = page,
    isLoadingMore = isLoadingMore,
    errorMessage = errorMessage,
    search = search,
    stageId = stageId,
    shiftId = shiftId,
    classDays = classDays,
    classes = classes,
    total = total,
    stages = stages,
    shifts = shifts,
    stageInitialized = stageInitialized,
    append = false,
)
