/*
 * Joins the camp if it is not registered and leaves it if it is; success maps to null.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherCampDto

internal suspend fun toggleCampRegistration(camp: TeacherCampDto, store: TeacherPortalStore): Result<String?> =
    (if (camp.registered) store.repository.leaveCamp() else store.repository.joinCamp()).map { null }
