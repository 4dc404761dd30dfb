/*
 * Defines the app's navigation destinations as serializable route values, each carrying the ids
 * its screen needs.
 */
package com.velsara.app.core.navigation

import kotlinx.serialization.Serializable

/**
 * Being sealed, every route is declared here, so a `when` over AppRoute can be exhaustive.
 */
sealed interface AppRoute {

    // ── Class ─────────────────────────────────────────────────────────────────

    @Serializable data class ClassDetail(val id: Int) : AppRoute

    /**
     * The id defaults to null, so `ClassEdit()` needs no argument.
     */
    @Serializable data class ClassEdit(val id: Int? = null) : AppRoute

    // ── Category ──────────────────────────────────────────────────────────────

    @Serializable data object Categories : AppRoute

    // ── Attendance catering ───────────────────────────────────────────────────

    @Serializable data object CateringReport : AppRoute

    // ── Class detail sub-routes ───────────────────────────────────────────────

    @Serializable data class ClassExams(val classId: Int) : AppRoute

    /**
     * `classId` names the same class as ClassDetail's `id`.
     */
    @Serializable data class ClassAttendances(val classId: Int) : AppRoute
}
