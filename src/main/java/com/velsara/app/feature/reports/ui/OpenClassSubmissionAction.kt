/*
 * Builds a class detail route from the captured submission entry's classId and hands it to
 * onNavigate, which decides how to navigate.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.ClassSubmissionStatusDto

private class OpenClassSubmissionAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val dto: ClassSubmissionStatusDto,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.ClassDetail(dto.classId))
    }
}
